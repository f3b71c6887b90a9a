/*
 * Robolectric tests of the word update. Before each test an UpdateServer starts on a free loopback
 * port and updateUrl is pointed at it. Each test then drives MainActivity, AboutActivity or Update
 * directly and checks the stored version, the word count and what the server received. The request
 * does not block the main thread, so tests poll with waitFor, which also idles the main looper so
 * that results posted back to it are handled.
 */
package com.prirelio;

import static com.prirelio.GamesActivityTest.db;
import static com.prirelio.MainActivityTest.click;
import static com.prirelio.MainActivityTest.nextStarted;
import static com.prirelio.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import updateservice.UpdateServer;

/** The update against the service's stand-in in stubs/, started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 milliseconds in one day.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	UpdateServer service;
	String url;

	@Before
	public void startService() throws Exception {
		// Each test gets a fresh server with the same release file, so received starts empty.
		service = new UpdateServer(0, "stubs/update-words.json");
		url = "http://localhost:" + service.getPort() + "/update.php";
		// Written before any activity starts, so every update in the test goes to this server.
		prefs().edit().putString("updateUrl", url).commit();
	}

	@After
	public void stopService() {
		service.stop();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 200 times, 50 ms apart (about ten seconds), idling the main looper each
		// round. The final assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static long words() {
		return DatabaseUtils.queryNumEntries(db(), "word");
	}

	static void lastUpdate(String dbVersion, long ago) {
		// Records that the last update brought dbVersion and happened ago milliseconds before now.
		prefs().edit().putString("dbVersion", dbVersion).putLong("dateUpdate", System.currentTimeMillis() - ago).commit();
	}

	@Test
	public void firstStartInsertsTheNewWordsAndStoresTheVersionWithoutOpeningTheGame() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> main.updateFinished);
		// Play was not pressed, so the update's end opens nothing.
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals("1.2", prefs().getString("dbVersion", ""));
		// 24 bundled words plus five from the answer. A start from 1.1, further down, gets only
		// two, since the server sends only releases newer than the version it was given.
		assertEquals(24 + 5, words());
		assertEquals(1, DatabaseUtils.queryNumEntries(db(), "word", "public_id = 104 AND word = 'пингвин'"));
	}

	@Test
	public void aStartUpdatesOnlyAWeekAfterTheLastUpdate() throws Exception {
		// One day since the last update is too soon, so the start must not contact the server at
		// all.
		lastUpdate("1.1", DAY);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// There is no flag to wait for when no update runs, so a fixed pause gives a wrongly
		// started update time to reach the server.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertTrue(service.received.isEmpty());

		// Eight days is past the week, so this start updates from 1.1.
		lastUpdate("1.1", 8 * DAY);
		MainActivity later = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> later.updateFinished);
		assertEquals("1.2", prefs().getString("dbVersion", ""));
		assertEquals(24 + 2, words());
	}

	@Test
	public void playWhileTheUpdateRunsShowsASpinnerAndThenTheGame() throws Exception {
		MainActivity main;
		// A bare socket with backlog 1 accepts the app's connection but never answers, which keeps
		// the update open while Play is pressed.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			prefs().edit().putString("updateUrl", "http://localhost:" + slow.getLocalPort() + "/update.php").commit();
			main = Robolectric.setupActivity(MainActivity.class);
			// accept returns once the app's request has connected, so the update is surely still
			// running when Play is clicked.
			Socket call = slow.accept();
			assertFalse(main.updateFinished);
			click(main, R.string.play_main);
			assertNull(shadowOf(main).peekNextStartedActivity());
			Dialog spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner.isShowing());
			assertEquals(main.getString(R.string.main_loda_mess), shadowOf((ProgressDialog) spinner).getMessage().toString());
			// Closing the socket ends the request without an answer, which finishes the update.
			// The spinner then closes and the game starts.
			call.close();
		}
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(GamesActivity.class, nextStarted(main));
	}

	@Test
	public void aboutShowsTheFiguresAndItsButtonUpdates() throws Exception {
		Calendar march5 = Calendar.getInstance();
		march5.set(2026, Calendar.MARCH, 5);
		prefs().edit().putString("dbVersion", "1.0").putLong("dateUpdate", march5.getTimeInMillis()).commit();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("24", about.count_word.getText().toString());
		assertEquals("1.0", about.version_db.getText().toString());
		// The date shows as day-month-year without leading zeros, with months counted from 1:
		// 5-3-2026.
		assertEquals("5-3-2026", about.date_update.getText().toString());

		click(about, R.string.update);
		// The update may already be over when the click returns, so the spinner may be gone.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The spinner closing marks the end of the update and the refresh of the figures.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Calendar today = Calendar.getInstance();
		// 24 + 5 words after updating from 1.0, with today's date in the same format.
		assertEquals("29", about.count_word.getText().toString());
		assertEquals("1.2", about.version_db.getText().toString());
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR),
				about.date_update.getText().toString());
	}

	@Test
	public void theUpdateSendsOwnWordsRatingsAndTimesAndAnErrorChangesNothing() throws Exception {
		// An own word (user_add 1) with embedded double quotes, to check that they survive the
		// JSON upload intact.
		db().execSQL("INSERT INTO word (word, info, phrase, rating, user_add) VALUES ('кот \"Бегемот\"', 'из романа', 0, 1, 1)");
		// Gives the row with public_id 7 a user rating and a time, so both must appear in
		// add_estimate and user_time.
		db().execSQL("UPDATE word SET user_rating = 4, user_time = 33 WHERE public_id = 7");
		// Version 1.2 is the newest in the release file, so the answer adds no words.
		lastUpdate("1.2", 0);
		// The next line reads received without waiting, so this test needs the constructor to have
		// sent the request and had it answered.
		Update update = new Update(db(), RuntimeEnvironment.getApplication(), prefs());

		// Only one uid has sent anything in this test, so the first value is this upload.
		JSONObject sent = service.received.values().iterator().next();
		assertEquals("кот \"Бегемот\"", sent.getJSONArray("new_word").getJSONObject(0).getString("word"));
		JSONObject rating = sent.getJSONArray("add_estimate").getJSONObject(0);
		assertEquals("7", rating.getString("public_id"));
		assertEquals("4", rating.getString("user_rating"));
		assertEquals("33", sent.getJSONArray("user_time").getJSONObject(0).getString("user_time"));

		// A post with an empty form carries no user_data, so the server answers with status ERROR.
		// Feeding that body to setNewData must leave the version and the rows as they were.
		HttpResponse refused = HttpTransportManager.doPost(url, null, null, new UrlEncodedFormEntity(new ArrayList<BasicNameValuePair>()));
		prefs().edit().putString("dbVersion", "1.0").commit();
		update.setNewData(HttpTransportManager.getResponseBody(refused));
		assertEquals("1.0", prefs().getString("dbVersion", ""));
		// 25 = 24 bundled words + the own word inserted above.
		assertEquals(25, words());
	}

	@Test
	public void transportGivesNullForEmptyUrlOrUnequalHeadersAndReadsAPageWhole() throws Exception {
		// Header name and value arrays of different lengths (one against two) must make both
		// doPost and doGet return null.
		String[] one = { "X-Player" }, two = { "a", "b" };
		assertNull(HttpTransportManager.doPost("", null, null, null));
		assertNull(HttpTransportManager.doPost(url, one, two, null));
		assertNull(HttpTransportManager.doGet(null, null, null));
		assertNull(HttpTransportManager.doGet(url, new ArrayList<String>(Arrays.asList(one)), new ArrayList<String>(Arrays.asList(two))));

		HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			// Echoes the X-Player request header in the body, which shows that the header is
			// actually sent.
			byte[] body = ("first line\nplayer " + exchange.getRequestHeaders().getFirst("X-Player") + "\n").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		page.start();
		try {
			HttpResponse response = HttpTransportManager.doGet("http://localhost:" + page.getAddress().getPort() + "/rules",
					new ArrayList<String>(Arrays.asList(one)), new ArrayList<String>(Arrays.asList("Anna")));
			// getResponseBody joins the lines without their line breaks, so the two lines come
			// back as one string.
			assertEquals("first lineplayer Anna", HttpTransportManager.getResponseBody(response));
		} finally {
			page.stop(0);
		}
	}
}
