/*
 * Opens the writable database through DbOpenHelper when constructed and returns a cursor over one
 * random row of the word table, leaving closing it to the caller.
 */
package com.prirelio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HelperDB {
	private SQLiteDatabase db;
	private String randomWordQuery = "SELECT * FROM word ORDER BY RANDOM() LIMIT 1;";

	public HelperDB(Context context) {
		DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
		db = dbOpenHelper.getWritableDatabase();
	}

	public Cursor getRandomWord() {
		return db.rawQuery(randomWordQuery, null);
	}

}
