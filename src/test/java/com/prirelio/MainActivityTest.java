/*
 * Robolectric tests of the start screen: the first start's filling of the word table, the buttons
 * and menu items that open other screens, and the rate prompt driven by countStart. Its static
 * helpers prefs, click and nextStarted are shared by the other test classes. State between steps
 * and between starts is kept only in the crocodile SharedPreferences file.
 */
package com.prirelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static SharedPreferences prefs() {
		// The preferences file the tests seed and read. Keys such as dbVersion, dateUpdate,
		// countStart, ratingMarket and updateUrl are set here before the app starts.
		return RuntimeEnvironment.getApplication().getSharedPreferences("crocodile", Context.MODE_PRIVATE);
	}

	/** Stores what the first start stores, so that a start runs no update. */
	static void notFirstStart() {
		prefs().edit().putString("dbVersion", "1.0").putLong("dateUpdate", System.currentTimeMillis()).commit();
	}

	static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view whose text contains the string resource, then clicks only Buttons,
		// so labels with the same text are ignored. If several buttons match, all of them are
		// clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				view.performClick();
		// Idling the main looper runs what the click posted, such as dialogs or activity starts,
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
		// Takes the next started intent off the shadow's queue, so each call consumes one start.
		// When nothing was started, the null intent makes getComponent throw.
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartFillsTheWordTableAndStoresVersionAndDate() {
		long before = System.currentTimeMillis();
		// Nothing listens there: the update that a first start runs fails at once and changes nothing.
		prefs().edit().putString("updateUrl", "http://localhost:1/update.php").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		Cursor c = main.db.rawQuery("SELECT count(*) FROM word", null);
		c.moveToNext();
		// The bundled list holds 24 rows. public_id 19 is one of them: a phrase of complexity 1
		// with rating 5.
		assertEquals(24, c.getInt(0));
		c = main.db.rawQuery("SELECT * FROM word WHERE public_id = 19", null);
		c.moveToNext();
		assertEquals("делать из мухи слона", c.getString(c.getColumnIndex("word")));
		assertEquals("Сильно преувеличивать мелочь", c.getString(c.getColumnIndex("info")));
		assertEquals(1, c.getInt(c.getColumnIndex("phrase")));
		assertEquals(1, c.getInt(c.getColumnIndex("complexity")));
		assertEquals(5, c.getInt(c.getColumnIndex("rating")));

		assertEquals("1.0", prefs().getString("dbVersion", ""));
		// The stored date is no earlier than the time read before the start, so it was written
		// during this start.
		assertTrue(prefs().getLong("dateUpdate", 0) >= before);
	}

	@Test
	public void mainButtonsAndMenuItemsOpenTheirScreens() throws Exception {
		notFirstStart();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		click(main, R.string.play_main);
		assertEquals(GamesActivity.class, nextStarted(main));
		click(main, R.string.rules_game_main);
		assertEquals(RulesGameActivity.class, nextStarted(main));
		click(main, R.string.add_word_main);
		assertEquals(AddWordActivity.class, nextStarted(main));

		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into; the
		// popup is never shown.
		Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		int[] items = { R.id.add_word, R.id.settings, R.id.rules, R.id.about };
		Class<?>[] screens = { AddWordActivity.class, Settings.class, RulesGameActivity.class, AboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			// Each item must be reported as handled and must start its own screen, paired by index
			// in items and screens.
			assertTrue(main.onOptionsItemSelected(menu.findItem(items[i])));
			assertEquals(screens[i], nextStarted(main));
		}
	}

	/** Starts the app once countStart has reached 6 and returns the prompt, or null. */
	static AlertDialog ratePrompt() {
		// Clears dialogs from earlier starts, so a null result means this start showed none.
		ShadowAlertDialog.reset();
		prefs().edit().putInt("countStart", 6).commit();
		Robolectric.setupActivity(MainActivity.class);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptComesAtTheSixthCountAndEachAnswerDoesItsPart() {
		notFirstStart();
		// A start at count 4 shows no prompt and raises the count to 5, so each start adds one.
		prefs().edit().putInt("countStart", 4).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, prefs().getInt("countStart", 0));

		// "Позже": the count starts again and the prompt stays.
		ratePrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, prefs().getInt("countStart", -1));
		assertFalse(prefs().getBoolean("ratingMarket", false));

		// "Оценить": the market opens and the prompt never comes again.
		AlertDialog prompt = ratePrompt();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.prirelio", market.getDataString());
		assertTrue(prefs().getBoolean("ratingMarket", false));
		// With ratingMarket true, the prompt stays away even at countStart 6.
		assertNull(ratePrompt());

		// "Никогда": no market, and no prompt again.
		prefs().edit().putBoolean("ratingMarket", false).commit();
		prompt = ratePrompt();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative answer starts no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(prefs().getBoolean("ratingMarket", false));
		assertNull(ratePrompt());
	}

	@Test
	public void rulesScreenPlayButtonClosesIt() {
		RulesGameActivity rules = Robolectric.setupActivity(RulesGameActivity.class);
		// The play button on the rules screen does nothing here but close the screen.
		click(rules, R.string.play);
		assertTrue(rules.isFinishing());
	}
}
