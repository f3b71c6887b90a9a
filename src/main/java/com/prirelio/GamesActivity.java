/*
 * Shows guessing words one per pager page. Each word is a random row from the word table, filtered
 * by the "crocodile" preferences. OldWord keeps parallel lists of id, rating, complexity and guess
 * time, and addPage appends a page view and its OldWord entry together, so page N reads entry N.
 * The pager keeps fetching a word ahead as the last page is reached. The play button toggles
 * between the word view and a running chronometer, and the second press saves the elapsed seconds
 * to OldWord and to the word row. The database is opened in onCreate and closed in onDestroy.
 */
package com.prirelio;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GamesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public TextView word, info, complexity, user_time;
	public Chronometer chron;
	public RatingBar rating;
	public SQLiteDatabase db;
	public SharedPreferences appSettings;
	public RelativeLayout sliderWord;
	public LinearLayout wordLayout, chronometerLayout;
	public LayoutInflater inflater;
	/**
	 * True while the chronometer layout is shown and timing runs; play, onPause and onBackPressed
	 * branch on it, and switchTimeOrWord flips it.
	 */
	public boolean chronFlag = false;
	public ViewPager viewPages;
	public SamplePagerAdapter pagerAdapter;
	public Button play;
	/**
	 * Views backing the pager adapter, in the same order as OldWord's lists because addPage
	 * appends to both.
	 */
	public List<View> pages;
	public OldWord oldWord = new OldWord();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games);

		appSettings = getSharedPreferences("crocodile", Context.MODE_PRIVATE);

		rating = (RatingBar) findViewById(R.id.rating);
		complexity = (TextView) findViewById(R.id.complexity);
		user_time = (TextView) findViewById(R.id.user_time);
		chron = (Chronometer) findViewById(R.id.chronometer);
		wordLayout = (LinearLayout) findViewById(R.id.wordLayout);
		chronometerLayout = (LinearLayout) findViewById(R.id.chronometerLayout);
		play = (Button) findViewById(R.id.play);

		chron.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			public void onChronometerTick(Chronometer chronometer) {
				// Elapsed milliseconds since the base set by play are rendered as minutes and
				// seconds on each tick.
				long time = SystemClock.elapsedRealtime() - chronometer.getBase();
				chronometer.setText(DateFormat.format("mm:ss", time));
			}
		});

		DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
		db = dbOpenHelper.getWritableDatabase();

		inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();

		pagerAdapter = new SamplePagerAdapter(pages);
		viewPages = (ViewPager) findViewById(R.id.view_pager);
		viewPages.setAdapter(pagerAdapter);
		viewPages.setCurrentItem(0);
		viewPages.setOnPageChangeListener(this);

		// Two fetches leave a page ahead of the first when the query matches, so the first swipe
		// has somewhere to go.
		getWord();
		getWord();

		// Needs at least one word from above; with no matching row OldWord's lists are empty and
		// get(0) fails.
		oldWord.viewRating(0);
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("BUGBUG", "onPageSelected = " + position);
		// Count minus position equal to 1 means the last page was chosen; e.g. with 3 pages,
		// selecting position 2 appends a fourth.
		if (pagerAdapter.getCount() - position == 1) {
			trackEvent("Clicks", "slider", "get_word", 0L);
			getWord();
		}
		// Also makes this page the current position used by play and estimate.
		oldWord.viewRating(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Timing in progress is ended without saving the elapsed time, unlike the second press of
		// play.
		if (chronFlag == true) { // если в этот момент активно хронометраж
			switchTimeOrWord();
			// остановим
			chron.setBase(SystemClock.elapsedRealtime());
			chron.stop();
		}
	}

	@Override
	public void onBackPressed() {
		if (chronFlag == false) {
			super.onBackPressed();
		} else {
			// Asked only while timing; yes ends the round the way onPause does, and no keeps the
			// chronometer running.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.end_game))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									switchTimeOrWord();
									// остановим
									chron.setBase(SystemClock.elapsedRealtime());
									chron.stop();

									dialog.cancel();
								}
							})
					.setNeutralButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			builder.show();
		}
	}

	public void nextWord(View view) {
		trackEvent("Clicks", "Button", "get_word", 0L);

		int numPage = viewPages.getCurrentItem() + 1;
		viewPages.setCurrentItem(numPage);
		// viewRating is called here directly as well as from onPageSelected for the new page.
		oldWord.viewRating(numPage);
	}

	public void play(View view) {

		if (chronFlag == false) {
			trackEvent("Clicks", "Button", "games_play", 0L);
			// время
			chron.setBase(SystemClock.elapsedRealtime());
			chron.start();
		} else {
			// время
			int time = (int) ((SystemClock.elapsedRealtime() - chron.getBase()) / 1000);

			chron.setBase(SystemClock.elapsedRealtime());
			chron.stop();
			oldWord.setTimePosition(time);

			user_time.setText(getResources().getString(R.string.guess_time)
					+ " " + DateFormat.format("mm:ss", (time * 1000)).toString());

			ContentValues args = new ContentValues();
			args.put("user_time", time);
			// The row is the word at OldWord's current position, which is the page on screen.
			db.update("word", args, "_id=" + oldWord.getViewId(), null);
		}
		// Runs after both branches, so the first press shows the chronometer and the second
		// returns to the word.
		switchTimeOrWord();
	}

	/**
	 * Only flips the flag, the visible layout and the button label; starting and stopping the
	 * chronometer is left to the callers.
	 */
	public void switchTimeOrWord() {

		if (chronFlag == false) {
			chronFlag = true;
			wordLayout.setVisibility(View.GONE);
			chronometerLayout.setVisibility(View.VISIBLE);
			play.setText(R.string.guess);
		} else {
			chronFlag = false;
			wordLayout.setVisibility(View.VISIBLE);
			chronometerLayout.setVisibility(View.GONE);
			play.setText(R.string.play);
		}
	}

	/**
	 * Appends one random word as a new page: rating at least the setting (default 1), phrase and
	 * complexity filtered only when not -1, unseen words only when uniqueness is non-zero, and no
	 * id held in OldWord since its words were last let in again.
	 */
	public void getWord() {
		int idWord, dbRating = 1, dbUserTime = 0;
		String dbWord;
		// The complexity label stays at this default unless the row's complexity column is 1.
		String dbInfo, dbComplexity = "\u041d\u0438\u0437\u043a\u0430\u044f";

		String qdb = "SELECT * FROM word";

		int phraseSettings = appSettings.getInt("phrase", -1);// default all
		int ratingSettings = appSettings.getInt("rating", 1);// default 1
		int complexitySettings = appSettings.getInt("complexity", -1);// default
																		// all
		int uniquenessSettings = appSettings.getInt("uniqueness", 0);

		// The rating condition is always present, so every later filter can begin with AND.
		qdb += " WHERE rating >= " + ratingSettings;

		if (phraseSettings != -1)
			qdb += " AND phrase = " + phraseSettings;

		if (complexitySettings != -1)
			qdb += " AND complexity = " + complexitySettings;

		Log.d("BUGBUG", "qdb = " + complexitySettings);

		if (uniquenessSettings != 0)
			qdb += " AND shown != 1";

		if (oldWord.getIdString().length() > 0)
			qdb += " AND _id not in (" + oldWord.getIdString() + ")";

		// Random order with LIMIT 1 picks a single matching row.
		qdb += " ORDER BY RANDOM() LIMIT 1;";

		Cursor c = db.rawQuery(qdb, null);
		if (c.moveToNext()) {
			idWord = c.getInt(c.getColumnIndex("_id"));
			dbWord = c.getString(c.getColumnIndex("word"));
			dbInfo = c.getString(c.getColumnIndex("info"));

			if (c.getInt(c.getColumnIndex("complexity")) == 1)
				dbComplexity = "\u0412\u044b\u0441\u043e\u043a\u0430\u044f";

			// The rating column is preferred, user_rating is used when rating is NULL, and 1 is
			// kept when both are.
			if (c.getString(c.getColumnIndex("rating")) != null)
				dbRating = c.getInt(c.getColumnIndex("rating"));
			else if (c.getString(c.getColumnIndex("user_rating")) != null)
				dbRating = c.getInt(c.getColumnIndex("user_rating"));

			// A zero user_time keeps dbUserTime at 0, which viewRating shows as an empty label.
			if (c.getInt(c.getColumnIndex("user_time")) != 0)
				dbUserTime = c.getInt(c.getColumnIndex("user_time"));

			if (uniquenessSettings != 0) {
				ContentValues args = new ContentValues();
				args.put("shown", 1);
				// Marks the row so that, while uniqueness is on, later queries skip it until the
				// reset below.
				db.update("word", args, "_id=" + idWord, null);
			}

			addPage(idWord, dbWord.toUpperCase(), dbInfo, dbUserTime,
					dbComplexity, dbRating);
		} else {
			// No match with uniqueness on: every shown flag goes back to 0, the user is told, and
			// the query runs again with this game's words let in again, so words may come again.
			if (uniquenessSettings != 0) {
				// сбросим все слова на ноль
				ContentValues args = new ContentValues();
				args.put("shown", 0);
				db.update("word", args, null, null);

				notif(getResources().getString(R.string.words_ended));
				trackEvent("Notif", "Message", "words_ended", 0L);
				oldWord.setClear();
				getWord();
			}

			// No match while ids are excluded: they are let in again and the query runs again.
			else if (oldWord.getIdString().length() > 0) {
				// After setClear getIdString is empty, so on the retry this branch is not taken
				// again and a second miss adds no page.
				oldWord.setClear();
				getWord();
			}

		}
		// Closed after either branch; a nested getWord opens and closes its own cursor.
		c.close();
	}

	/**
	 * Page views carry only word and info; rating, complexity and time come from the OldWord entry
	 * recorded here and are shown by viewRating.
	 */
	public void addPage(int idWord, String word, String info, int dbUserTime,
			String dbComplexity, int dbRating) {
		// использование лейаута, который лежит в файле page_word.xml
		View page = inflater.inflate(R.layout.page_word, null);
		TextView word_page = (TextView) page.findViewById(R.id.word);
		TextView info_page = (TextView) page.findViewById(R.id.info);

		word_page.setText(word);
		info_page.setText(info);

		pages.add(page);
		pagerAdapter.notifyDataSetChanged();

		oldWord.setData(idWord, dbRating, dbComplexity, dbUserTime);
	}

	/**
	 * Per-page data held in four lists that share one index, the page position; position is the
	 * page last passed to viewRating.
	 */
	public class OldWord {
		public int position = 0;
		// Ids from this index on are kept out of the next word; setClear moves it to the end.
		public int excludeFrom = 0;
		public ArrayList<Integer> wordIdArrayList = new ArrayList<Integer>();
		public ArrayList<Integer> wordRatingArrayList = new ArrayList<Integer>();
		public ArrayList<String> wordComplexityArrayList = new ArrayList<String>();
		public ArrayList<Integer> wordTimeArrayList = new ArrayList<Integer>();

		/**
		 * All four lists grow together, so their sizes stay equal.
		 */
		public void setData(int id, int rating, String complexity, int usertime) {
			wordIdArrayList.add(id);
			wordRatingArrayList.add(rating);
			wordComplexityArrayList.add(complexity);
			wordTimeArrayList.add(usertime);
		}

		/**
		 * Comma-separated ids for the SQL "not in" list, e.g. [3, 17] gives "3,17"; ids before
		 * excludeFrom are left out.
		 */
		public String getIdString() {
			return TextUtils.join(",", wordIdArrayList.subList(excludeFrom, wordIdArrayList.size()));
		}

		/**
		 * Used for the user_time update in play and the id passed by estimate.
		 */
		public int getViewId() {
			return wordIdArrayList.get(position);
		}

		/**
		 * num must be below getCount(); it becomes the current position used by getViewId and
		 * setTimePosition.
		 */
		public void viewRating(int num) {
			position = num;
			rating.setRating(wordRatingArrayList.get(num));
			complexity.setText(wordComplexityArrayList.get(num));
			// Zero means no guess time yet and clears the label; otherwise seconds times 1000 are
			// formatted, e.g. 83 shows 01:23.
			if (wordTimeArrayList.get(num) != 0)
				user_time.setText(getResources().getString(R.string.guess_time)
						+ " "
						+ DateFormat.format("mm:ss",
								(wordTimeArrayList.get(num) * 1000)).toString());
			else
				user_time.setText("");
		}

		public int getCount() {
			return wordIdArrayList.size();
		}

		public void setTimePosition(int userTime) {
			// Overwrites the current entry, so returning to this page shows the new guess time.
			wordTimeArrayList.set(position, userTime);
		}

		/**
		 * Lets the words of the pages so far come again; the pages keep their entries, so page N
		 * still reads entry N.
		 */
		public void setClear() {
			excludeFrom = wordIdArrayList.size();
		}
	}

	public void estimate(View view) {
		trackEvent("Clicks", "Button", "estimate", 0L);
		Intent addEstimate = new Intent(this, AddEstimate.class);
		// The current word id goes as a string.
		addEstimate.putExtra(AddEstimate.ID, "" + oldWord.getViewId());
		startActivityForResult(addEstimate, 0);
	}

	public void rulesGame(View view) {
		trackEvent("Clicks", "Button", "rules", 0L);
		Intent rulesGames = new Intent(this, RulesGameActivity.class);
		startActivityForResult(rulesGames, 0);
	}

	/**
	 * Shows a long toast centred on screen.
	 */
	public void notif(String mess) {
		final Toast toast = Toast.makeText(getApplicationContext(), mess,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
