/*
 * Starts MainActivity under Robolectric with updateUrl pointed at a local UpdateServer and writes
 * a picture of the start screen to target/main.png. It then waits for the update to finish, prints
 * the word count and version, presses Play and prints which screen opened. The preference has to
 * be written before setupActivity, because the start is what sends the update.
 */
package com.prirelio;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import updateservice.UpdateServer;

/**
 * Starts the app as its launcher does, MainActivity in Robolectric, against the update service's
 * stand-in on a free port of this machine, and shows that it started: lines on the console and
 * the screen in target/main.png. Not part of the tests; run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads back the one chosen.
		UpdateServer service = new UpdateServer(0, "stubs/update-words.json");
		MainActivityTest.prefs().edit().putString("updateUrl", "http://localhost:" + service.getPort() + "/update.php").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);

		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. In NATIVE graphics mode, draw renders
		// real pixels into it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + main.getLocalClassName() + " \"" + main.getTitle() + "\"; screen in target/main.png");

		// Waits at most about ten seconds, 200 rounds of 50 ms, for updateFinished before
		// printing.
		UpdateTest.waitFor(() -> main.updateFinished);
		System.out.println("Update done: " + DatabaseUtils.queryNumEntries(main.db, "word") + " words, db version "
				+ main.appSettings.getString("dbVersion", ""));
		MainActivityTest.click(main, R.string.play_main);
		System.out.println("Play opened " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		service.stop();
	}
}
