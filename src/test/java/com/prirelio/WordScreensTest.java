/*
 * Robolectric tests that fill the screens' widgets, press their buttons, and then read the word
 * table or the preferences to see what was stored. The helpers build each screen ready for
 * clicking. The rating screen is started with an intent that carries the word's _id as a string
 * extra.
 */
package com.prirelio;

import static com.prirelio.GamesActivityTest.db;
import static com.prirelio.GamesActivityTest.row;
import static com.prirelio.MainActivityTest.click;
import static com.prirelio.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding an own word, rating and sharing a word, and Settings. */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {

	/**
	 * Sets both fields before any click. The values are entered exactly as given.
	 */
	static AddWordActivity addWord(String word, String info) {
		AddWordActivity screen = Robolectric.setupActivity(AddWordActivity.class);
		((EditText) screen.findViewById(R.id.new_word)).setText(word);
		((EditText) screen.findViewById(R.id.new_info)).setText(info);
		return screen;
	}

	static int titleColor(AddWordActivity screen, int id) {
		// The title's text color is how the screen marks a field: red while it is empty, white
		// once it is filled.
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	static long count(String word) {
		// Counts rows whose word equals the given text exactly, passed as a bound argument.
		return DatabaseUtils.queryNumEntries(db(), "word", "word = ?", new String[] { word });
	}

	@Test
	public void ownWordIsStoredWithRatingOneAndOkClosesTheScreen() {
		// A stored word that merely ends like the new one does not stand in its way.
		db().execSQL("INSERT INTO word (word, info) VALUES ('скот', 'коровы')");
		AddWordActivity screen = addWord("кот", "мяукает");
		// Picking the phrase type before adding makes the stored row's phrase 1.
		screen.findViewById(R.id.type_phrase).performClick();
		click(screen, R.string.add);

		Cursor c = db().rawQuery("SELECT * FROM word WHERE word = 'кот'", null);
		assertTrue(c.moveToNext());
		assertEquals("мяукает", c.getString(c.getColumnIndex("info")));
		assertEquals(1, c.getInt(c.getColumnIndex("phrase")));
		// Own words are stored with rating 1 and user_add 1.
		assertEquals(1, c.getInt(c.getColumnIndex("rating")));
		assertEquals(1, c.getInt(c.getColumnIndex("user_add")));
		// The positive button of the confirmation dialog closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyFieldTurnsItsTitleRedAndTheSameWordIsRefused() {
		AddWordActivity screen = addWord("", "");
		// With both fields empty, both titles turn red.
		click(screen, R.string.add);
		assertEquals(Color.RED, titleColor(screen, R.id.title_word));
		assertEquals(Color.RED, titleColor(screen, R.id.title_info));

		((EditText) screen.findViewById(R.id.new_word)).setText("слон");
		click(screen, R.string.add);
		// Filling only the word clears its mark, but the empty info still keeps the row from being
		// stored.
		assertEquals(Color.WHITE, titleColor(screen, R.id.title_word));
		assertEquals(Color.RED, titleColor(screen, R.id.title_info));
		assertEquals(0, count("слон"));

		// кошка is already row 1 of the bundled list (see the share test), so a count that stays
		// at 1 shows the duplicate was refused. OK then leaves the screen open.
		screen = addWord("кошка", "мурлычет");
		click(screen, R.string.add);
		assertEquals(1, count("кошка"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
	}

	static AddEstimate estimate(int id) {
		// Passes the id as a string extra, the same way the game screen does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEstimate.class).putExtra(AddEstimate.ID, "" + id);
		return Robolectric.buildActivity(AddEstimate.class, intent).setup().get();
	}

	@Test
	public void ratingScreenShowsTheWordAndStoresTheStars() {
		AddEstimate screen = estimate(7);
		assertEquals("вдохновение", ((TextView) screen.findViewById(R.id.word)).getText().toString());
		// The bar shows 1 before any rating is saved.
		assertEquals(1, (int) screen.rating.getRating());
		screen.rating.setRating(4);
		click(screen, R.string.save_rating);
		// The stars go to user_rating, and a fresh screen for the same word shows them again.
		assertEquals(4, row(7).getInt(row(7).getColumnIndex("user_rating")));
		assertTrue(screen.isFinishing());
		assertEquals(4, (int) estimate(7).rating.getRating());
	}

	static String share(AddEstimate screen, int button) {
		// Clicks a share button and returns the link of the VIEW intent, removing it from the
		// started queue.
		click(screen, button);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		return browser.getDataString();
	}

	@Test
	public void shareButtonsOpenTheirLinksWithTheWord() {
		AddEstimate screen = estimate(1);
		assertTrue(share(screen, R.string.like_vk).startsWith("http://vk.com/share.php?"));
		// The word is URL-encoded with Uri.encode and placed between guillemets in the shared
		// link.
		assertTrue(share(screen, R.string.like_vk).contains("«" + Uri.encode("кошка") + "»"));
		assertTrue(share(screen, R.string.like_tw).startsWith("https://twitter.com/intent/tweet?text="));
		assertTrue(share(screen, R.string.like_tw).contains("«" + Uri.encode("кошка") + "»"));
		// The fb link carries the row's _id as word. Once the row has a user_time, &time= with
		// that value follows.
		assertTrue(share(screen, R.string.like_fb).endsWith("/index.php?word=1"));

		db().execSQL("UPDATE word SET user_time = 42 WHERE _id = 1");
		assertTrue(share(estimate(1), R.string.like_fb).endsWith("/index.php?word=1&time=42"));
	}

	@Test
	public void eachSettingIsSavedAtOnceAndTheGameFollowsIt() {
		Settings screen = Robolectric.setupActivity(Settings.class);
		screen.findViewById(R.id.type_phrase).performClick();
		screen.findViewById(R.id.complexity_low).performClick();
		// Each choice is written as soon as it is clicked, before save. Phrase and complexity
		// store 0 or 1, and each all choice stores -1.
		assertEquals(1, prefs().getInt("phrase", -1));
		assertEquals(0, prefs().getInt("complexity", -1));
		screen.findViewById(R.id.type_all).performClick();
		screen.findViewById(R.id.complexity_all).performClick();
		assertEquals(-1, prefs().getInt("phrase", 0));
		assertEquals(-1, prefs().getInt("complexity", 0));
		screen.findViewById(R.id.type_word).performClick();
		assertEquals(0, prefs().getInt("phrase", -1));
		screen.findViewById(R.id.complexity_high).performClick();
		assertEquals(1, prefs().getInt("complexity", -1));
		// The rating bar's value is stored as the lowest rating the game offers: the game below
		// shows only words rated 4 or more.
		screen.rating.setRating(4);
		assertEquals(4, prefs().getInt("rating", 1));
		screen.findViewById(R.id.uniqueness).performClick();
		assertEquals(1, prefs().getInt("uniqueness", 0));
		click(screen, R.string.save);
		assertTrue(screen.isFinishing());

		GamesActivity game = Robolectric.setupActivity(GamesActivity.class);
		// Every loaded page must match all three settings: phrase 0, complexity 1 and a rating of
		// at least 4.
		for (int id : game.oldWord.wordIdArrayList) {
			Cursor c = row(id);
			assertEquals(0, c.getInt(c.getColumnIndex("phrase")));
			assertEquals(1, c.getInt(c.getColumnIndex("complexity")));
			assertTrue(c.getInt(c.getColumnIndex("rating")) >= 4);
		}
	}

	@Test
	public void settingsShowTheStoredChoicesAndTurningUniquenessOffClearsTheShownFlags() {
		prefs().edit().putInt("uniqueness", 1).putInt("phrase", 1).putInt("complexity", 0).commit();
		// Every row is marked shown, so turning uniqueness off can be seen to reset them.
		db().execSQL("UPDATE word SET shown = 1");
		Settings screen = Robolectric.setupActivity(Settings.class);
		// The stored choices are shown again.
		assertTrue(screen.type_phrase.isChecked());
		assertTrue(screen.complexity_low.isChecked());
		assertTrue(screen.uniqueness.isChecked());
		screen.findViewById(R.id.uniqueness).performClick();
		assertEquals(0, prefs().getInt("uniqueness", 1));
		// Unchecking uniqueness stores 0 and clears the shown flag on every row at once.
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "word", "shown != 0"));
	}
}
