/*
 * Shows how many rows the word table holds, plus the last update date and database version kept in
 * shared preferences, and lets the user start a background update. onCreate opens the database and
 * preferences that both viewData and the task use, so it must run first. updateDB shows a spinner
 * dialog, cancels any earlier task and starts AsyncTaskUpdate. When the task finishes, viewData
 * reloads the screen on the UI thread and the dialog is dismissed.
 */
package com.prirelio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

////////////////////
///// О ПРОГРАММЕ
////////////////////
public class AboutActivity extends BaseActivity {
	
public TextView count_word;
public TextView version_db;
public TextView date_update;
public SQLiteDatabase db;
public SharedPreferences appSettings;


@Override
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about);
	
	appSettings = this.getSharedPreferences("crocodile", Context.MODE_PRIVATE);
	
	DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
	db = dbOpenHelper.getWritableDatabase();
	
	date_update = (TextView) findViewById(R.id.date_update);
	count_word = (TextView) findViewById(R.id.count_word);
	version_db = (TextView) findViewById(R.id.version_db);
	
	viewData ();
	
}


@Override
protected void onDestroy () {
	super.onDestroy();
}

public void viewData () {
	

String qdb = "SELECT count(*) as col FROM word";
Cursor c = db.rawQuery(qdb, null);
// count(*) always returns exactly one row, so one moveToNext reaches it without a check.
c.moveToNext();
String countWordDb = c.getString(c.getColumnIndex("col"));	
c.close();


Calendar cal = Calendar.getInstance();
// If "dateUpdate" was never stored, the current time is shown instead.
cal.setTimeInMillis(appSettings.getLong("dateUpdate", System.currentTimeMillis()));
// Calendar.MONTH counts from zero, hence the +1: day 5 with MONTH 2 prints as "5-3-" followed by
// the year. The day and month are not zero-padded.
date_update.setText(cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR));
count_word.setText(countWordDb);
// Shows an empty string until "dbVersion" has been stored.
version_db.setText( appSettings.getString("dbVersion", ""));

}

    static final int IDD_UPDATE_PROGRESS = 0;
    
    /**
     * Only IDD_UPDATE_PROGRESS builds a dialog (a spinner with the loading message); any other id
     * returns null.
     */
    protected Dialog onCreateDialog(int id) {
        ProgressDialog updateProgressDialog;
        switch (id) {
        case IDD_UPDATE_PROGRESS:
        	updateProgressDialog = new ProgressDialog(this);
        	updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	
        	String loadMess = this.getResources().getString(R.string.loda_mess);
        	
        	updateProgressDialog.setMessage(loadMess);
        	
            break;
        default:
        	updateProgressDialog = null;
        }
        return updateProgressDialog;
    }
	
    public void updateDB(View v){
    	this.trackEvent("Clicks", "Button", "update_db", 0L);
    	showDialog(IDD_UPDATE_PROGRESS);
	// cancel(true) asks a still-running earlier task to stop, and the field then points at the new
	// task.
	if (taskUpdate != null)
	    taskUpdate.cancel(true);
	taskUpdate = new AsyncTaskUpdate();
	taskUpdate.execute();
    }

    private AsyncTaskUpdate taskUpdate = null;

    private class AsyncTaskUpdate extends AsyncTask<String, Integer, Void> {
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
	    Log.d("BUGBUG", "Start Update potok");
	    // The new Update object is not kept, so the background work is whatever its constructor
	    // does with the shared database, context and preferences.
	    new Update(db, getBaseContext(), appSettings);
	    return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	    super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    Log.d("BUGBUG", "Stop Update potok");
	    // Runs on the UI thread, so the counts are reread before the spinner closes.
	    viewData ();
	    dismissDialog(IDD_UPDATE_PROGRESS);
	}
    }
}
