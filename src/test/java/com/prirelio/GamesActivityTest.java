/*
 * Robolectric tests of the game screen. Each test sets the game preferences, may edit the word
 * table, starts GamesActivity, and then compares the pager, the panel widgets and the database
 * rows behind them. The helpers db, row, text and assertPageReadsItsEntry are also imported by the
 * other test classes. Screen and table are checked against each other through the current page's
 * id, taken from oldWord.
 */
package com.prirelio;

import static com.prirelio.MainActivityTest.click;
import static com.prirelio.MainActivityTest.nextStarted;
import static com.prirelio.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesActivityTest {
	/**
	 * Expected text of the complexity label when the complexity preference is 1, as hardPhrases
	 * sets it.
	 */
	static final String HIGH = "\u0412\u044b\u0441\u043e\u043a\u0430\u044f";

	/**
	 * Builds a new DbOpenHelper on every call. The handles and cursors the helpers return are
	 * never closed here.
	 */
	static SQLiteDatabase db() {
		return new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Moves the cursor onto the row with this _id, which is passed as a bound string argument. If
	 * no row matches, moveToNext leaves the cursor before the first row, and the caller's getters
	 * then fail.
	 */
	static Cursor row(int id) {
		Cursor c = db().rawQuery("SELECT * FROM word WHERE _id = ?", new String[] { "" + id });
		c.moveToNext();
		return c;
	}

	/**
	 * Searches only inside the given view, so each page's own R.id.word or R.id.info is read
	 * rather than another page's.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Phrases of high complexity: six words in the bundled list. */
	static GamesActivity hardPhrases(int uniqueness) {
		// Phrase 1 with complexity 1 picks the hard phrases, and uniqueness 0 or 1 decides whether
		// shown words are skipped. commit writes synchronously, so the activity started next
		// already sees these values.
		prefs().edit().putInt("phrase", 1).putInt("complexity", 1).putInt("uniqueness", uniqueness).commit();
		return Robolectric.setupActivity(GamesActivity.class);
	}

	/** The page on screen shows its own word, and the panel that word's rating. */
	static void assertPageReadsItsEntry(GamesActivity game) {
		// Three links must hold: the pager's current item equals oldWord.position, the page's word
		// text is the row's word upper-cased, and the rating bar holds the row's rating as a whole
		// number.
		int page = game.viewPages.getCurrentItem();
		assertEquals(page, game.oldWord.position);
		Cursor c = row(game.oldWord.getViewId());
		assertEquals(c.getString(c.getColumnIndex("word")).toUpperCase(), text(game.pages.get(page), R.id.word));
		assertEquals(c.getInt(c.getColumnIndex("rating")), (int) game.rating.getRating());
	}

	@Test
	public void opensOnAMatchingWordWithItsInfoStarsComplexityAndTime() {
		// Every hard phrase gets a stored time of 125 seconds. Whichever word opens, its time must
		// show as 02:05, since 125 = 2 × 60 + 5.
		db().execSQL("UPDATE word SET user_time = 125 WHERE phrase = 1 AND complexity = 1");
		GamesActivity game = hardPhrases(0);

		Cursor c = row(game.oldWord.getViewId());
		assertEquals(1, c.getInt(c.getColumnIndex("phrase")));
		assertEquals(1, c.getInt(c.getColumnIndex("complexity")));
		assertEquals(c.getString(c.getColumnIndex("info")), text(game.pages.get(0), R.id.info));
		assertPageReadsItsEntry(game);
		assertEquals(HIGH, game.complexity.getText().toString());
		assertEquals(game.getString(R.string.guess_time) + " 02:05", game.user_time.getText().toString());
	}

	@Test
	public void nextWordMovesOnAndKeepsOnePageAhead() {
		GamesActivity game = hardPhrases(0);
		// At start, one page is shown and a second is already prepared.
		assertEquals(2, game.pages.size());

		click(game, R.string.next_word);
		// One step moves the pager to page 1 and adds a third page, keeping one page ready beyond
		// the current one.
		assertEquals(1, game.viewPages.getCurrentItem());
		assertEquals(3, game.pages.size());
		assertPageReadsItsEntry(game);
	}

	@Test
	public void playThenPlayAgainStoresTheWholeSecondsOfTheWord() {
		GamesActivity game = hardPhrases(0);
		click(game, R.string.play);
		// Play hides the word, shows the chronometer and relabels the button, so the next click
		// has to find it by the guess text.
		assertEquals(View.GONE, game.wordLayout.getVisibility());
		assertEquals(View.VISIBLE, game.chronometerLayout.getVisibility());
		assertEquals(game.getString(R.string.guess), game.play.getText().toString());

		// Advances the main looper's clock by 65.5 seconds. The stored 65 shows that the half
		// second is dropped, not rounded up, and 65 reads as 01:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
		click(game, R.string.guess);
		Cursor c = row(game.oldWord.getViewId());
		assertEquals(65, c.getInt(c.getColumnIndex("user_time")));
		assertEquals(game.getString(R.string.guess_time) + " 01:05", game.user_time.getText().toString());
		assertEquals(View.VISIBLE, game.wordLayout.getVisibility());
		assertEquals(game.getString(R.string.play), game.play.getText().toString());
	}

	@Test
	public void backOrLeavingWhileTimingStopsWithoutSaving() {
		// buildActivity keeps the controller so the test can drive pause later; setupActivity
		// would return only the activity.
		ActivityController<GamesActivity> controller = Robolectric.buildActivity(GamesActivity.class).setup();
		GamesActivity game = controller.get();
		click(game, R.string.play);
		// Back while timing asks for confirmation with the end_game message. Its positive button
		// stops the timer, but the screen stays open.
		game.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.end_game), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.chronFlag);
		assertFalse(game.isFinishing());

		click(game, R.string.play);
		// Pausing while timing stops the chronometer and shows the word again. The count below
		// shows that no row got a user_time.
		controller.pause();
		assertFalse(game.chronFlag);
		assertEquals(View.VISIBLE, game.wordLayout.getVisibility());
		Cursor c = db().rawQuery("SELECT count(*) FROM word WHERE user_time IS NOT NULL", null);
		c.moveToNext();
		assertEquals(0, c.getInt(0));

		// With the timer stopped, back finishes the screen at once, without a dialog.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void runningOutOfWordsWithUniquenessOffGoesOn() {
		GamesActivity game = hardPhrases(0);
		// Eight steps over the six hard phrases. With uniqueness off, every step still lands on a
		// valid entry after the six are used up.
		for (int i = 1; i < 9; i++) {
			click(game, R.string.next_word);
			assertPageReadsItsEntry(game);
		}
	}

	@Test
	public void uniquenessMarksShownWordsAndStartsAgainWhenTheyRunOut() {
		// shown is NULL in a new table, so the first such game starts as if its words had ended.
		GamesActivity game = hardPhrases(1);
		assertEquals(game.getString(R.string.words_ended), ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the null check below sees only toasts raised by the four
		// steps.
		ShadowToast.reset();
		// The game starts with two pages, and each step adds one, so four steps load all six
		// words.
		for (int i = 0; i < 4; i++)
			click(game, R.string.next_word);
		// All six words are on pages now, none twice, each marked shown.
		assertEquals(6, new HashSet<Integer>(game.oldWord.wordIdArrayList).size());
		for (int id : game.oldWord.wordIdArrayList)
			assertEquals(1, row(id).getInt(row(id).getColumnIndex("shown")));
		assertNull(ShadowToast.getTextOfLatestToast());

		// The fifth step needs a seventh word, but all six are marked shown. The game says the
		// words ended, starts over and still adds a page.
		click(game, R.string.next_word);
		assertEquals(game.getString(R.string.words_ended), ShadowToast.getTextOfLatestToast());
		assertEquals(7, game.pages.size());
		click(game, R.string.next_word);
		assertPageReadsItsEntry(game);
	}

	@Test
	public void estimateAndRulesOpenTheirScreens() throws Exception {
		GamesActivity game = hardPhrases(0);
		// Moves to page 1 first, so the rating screen must receive the id of the second word, not
		// the first.
		click(game, R.string.next_word);
		click(game, R.string.rating);
		Intent estimate = shadowOf(game).getNextStartedActivity();
		assertEquals(AddEstimate.class.getName(), estimate.getComponent().getClassName());
		// The word id travels as a string extra under AddEstimate.ID.
		assertEquals("" + game.oldWord.wordIdArrayList.get(1), estimate.getStringExtra(AddEstimate.ID));
		click(game, R.string.rules_game);
		assertEquals(RulesGameActivity.class, nextStarted(game));
	}

	@Test
	public void randomWordIsARowOfTheWordTable() {
		Cursor c = new HelperDB(RuntimeEnvironment.getApplication()).getRandomWord();
		assertTrue(c.moveToNext());
		// Column index 2 of SELECT * is read as the word column, so this check depends on the
		// table's column order.
		assertEquals(c.getString(c.getColumnIndex("word")), row(c.getInt(c.getColumnIndex("_id"))).getString(2));
	}
}
