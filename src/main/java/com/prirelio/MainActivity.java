/*
 * Start screen that decides when to refresh the word database and when to ask for a store rating,
 * using the "crocodile" preferences. On first launch onCreate stores dbVersion and dateUpdate and
 * starts AsyncTaskUpdate, and it starts the task again once more than a week has passed since
 * dateUpdate. The task runs Update on a background thread with the shared database and settings.
 * updateFinished and viewDialog link the task to playGame: a press during an update shows a
 * progress dialog, and onPostExecute dismisses it and opens GamesActivity. countStart counts
 * launches up to 6 and then triggers the rating dialog until ratingMarket becomes true.
 */
package com.prirelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

/**
 * Start screen. It runs Update in the background on first launch and weekly, and the game opens
 * only while updateFinished is true.
 */
public class MainActivity extends BaseActivity {
	static final int IDD_UPDATE_PROGRESS = 0;
	public SQLiteDatabase db;
	/**
	 * updateFinished is false only while a task runs; viewDialog records that the progress dialog
	 * is shown because play was pressed meanwhile.
	 */
	public boolean updateFinished = true, viewDialog = false;
	public SharedPreferences appSettings;
	SharedPreferences.Editor editor;
	private AsyncTaskUpdate taskUpdate = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// настройки сохранения
		appSettings = getSharedPreferences("crocodile", Context.MODE_PRIVATE);
		editor = appSettings.edit();

		// возьмем БД
		DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
		db = dbOpenHelper.getWritableDatabase();

		// проверка первого запуска
		if (appSettings.getString("dbVersion", "") == "") {
			editor.putString("dbVersion", "1.0");
			editor.putLong("dateUpdate", System.currentTimeMillis());
			editor.commit();

			// A task already held is cancelled before a new one is started.
			if (taskUpdate != null)
				taskUpdate.cancel(true);
			Log.d("BUGBUG", "open main ");
			taskUpdate = new AsyncTaskUpdate();
			taskUpdate.execute();
		}

		// проверка периода обновления
		// неделя = 604800000
		long dateUpdate = appSettings.getLong("dateUpdate", 0);

		// A missing dateUpdate reads as 0, so the difference exceeds a week and the task starts.
		if ((System.currentTimeMillis() - dateUpdate) > DateUtils.WEEK_IN_MILLIS) {

			taskUpdate = new AsyncTaskUpdate();
			taskUpdate.execute();
		}

		boolean ratingMarket = appSettings.getBoolean("ratingMarket", false);
		int countStart = appSettings.getInt("countStart", 0);

		// Each launch below 6 adds one, so the sixth launch stores 6 and the seventh shows the
		// dialog, as long as ratingMarket is still false.
		if (ratingMarket == false && countStart >= 6)
			ratingMarket();
		else if (countStart < 6) {
			editor.putInt("countStart", ++countStart);
			editor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void rulesGame(View view) {
		trackEvent("Clicks", "Button", "rules", 0L);
		Intent rulesGames = new Intent(this, RulesGameActivity.class);
		startActivityForResult(rulesGames, 0);
	}

	public void addWord(View view) {
		trackEvent("Clicks", "Button", "add_word", 0L);
		Intent addWord = new Intent(this, AddWordActivity.class);
		startActivityForResult(addWord, 0);
	}

	public void playGame(View view) {
		trackEvent("Clicks", "Button", "play_game", 0L);
		viewGame();
	}

	public void viewGame() {
		if (updateFinished == true) {

			if (viewDialog == true) {
				viewDialog = false;
				// The dialog shown by an earlier press is dismissed before the game opens.
				dismissDialog(IDD_UPDATE_PROGRESS);
			}

			Intent playGame = new Intent(this, GamesActivity.class);
			startActivityForResult(playGame, 0);
		} else {
			viewDialog = true;
			showDialog(IDD_UPDATE_PROGRESS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		ProgressDialog updateProgressDialog;
		// Only IDD_UPDATE_PROGRESS yields a dialog, an indeterminate spinner with a loading
		// message; any other id gives null.
		switch (id) {
		case IDD_UPDATE_PROGRESS:
			updateProgressDialog = new ProgressDialog(this);
			updateProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String loadMess = getResources().getString(R.string.main_loda_mess);
			updateProgressDialog.setMessage(loadMess);
			return updateProgressDialog;

		default:
			return null;
		}
	}

	private class AsyncTaskUpdate extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("BUGBUG", "onPreExecute");
			// Set here, on the UI thread as execute() starts the task, so a play press from then on
			// waits on the spinner until onPostExecute sets it back to true.
			updateFinished = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.d("BUGBUG", "Start Update potok");

			// Update is built with the shared database, a context and the settings and is not
			// kept; the background work ends when the constructor returns.
			new Update(db, getBaseContext(), appSettings);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			Log.d("BUGBUG", "progress " + progress);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d("BUGBUG", "Stop Update potok");
			updateFinished = true;
			// Opens the game only when play was pressed while the update ran.
			if (viewDialog == true)
				viewGame();
		}
	}

	/**
	 * Rate opens the store page and Never both set ratingMarket to true, so the dialog no longer
	 * appears; Later resets countStart to 0, so counting starts over and the dialog comes back
	 * after seven more launches.
	 */
	public void ratingMarket() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Оцените пожалуйста его на маркете и оставьте свои пожелания и отзывы.")
				.setCancelable(false)
				.setTitle("Вам нравитьс приложение?")
				.setPositiveButton("Оценить",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=com.prirelio")));

								dialog.cancel();
								editor.putBoolean("ratingMarket", true);
								editor.commit();
							}
						})
				.setNeutralButton("Позже",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								editor.putInt("countStart", 0);
								editor.commit();
							}
						})
				.setNegativeButton("Никогда",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								editor.putBoolean("ratingMarket", true);
								editor.commit();
							}
						});

		builder.show();
	}
}
