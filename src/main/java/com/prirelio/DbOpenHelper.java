/*
 * Opens the game_association database and, when it is first created, builds the word table and
 * fills it from the bundled XML word list. The XML attributes of each word element are read by
 * position into public_id, word, info, phrase, complexity and rating. The user columns are left
 * empty.
 */
package com.prirelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class DbOpenHelper extends SQLiteOpenHelper {

private static final int DB_VERSION = 1;
private static final String DB_NAME = "game_association";
/**
 * user_rating, user_time and shown stay null for bundled rows until screens write them.
 * AddEstimate treats a zero rating as unrated.
 */
private static final String CREATE_TABLE_WORD = "create table word ( " +
    "_id integer primary key autoincrement, " +
    "public_id integer, " +
    "word char(255), " +
    "info TEXT, " +
    "phrase int(1), " +
    "complexity int(1), " +
    "rating int(1), " +
    "user_add int(1), " +
    "user_rating int(1), " +
    "user_time int(5), " +
    "shown int(1) " +
    ");";

/**
 * onCreate runs later, at the first getWritableDatabase, so the context is kept for reading
 * resources.
 */
public Context contextMy;

public DbOpenHelper(Context context) {
	// onUpgrade runs only when DB_VERSION rises.
	super(context, DB_NAME, null, DB_VERSION);
	contextMy = context;
}

@Override
public void onCreate(SQLiteDatabase sqLiteDatabase) {
	Log.d("BUGBUG", "create table");
	sqLiteDatabase.execSQL(CREATE_TABLE_WORD);
	// fill the table with the bundled word list from res/xml/word.xml
   	try
   	{
		XmlPullParser parser = contextMy.getResources().getXml(R.xml.word);
   		// Any exception while parsing stops the fill silently. Rows inserted before the failure
   		// remain, and onCreate still returns normally.
   		while (parser.getEventType()!=XmlPullParser.END_DOCUMENT)
   		{
    		if(parser.getEventType()==XmlPullParser.START_TAG)
       		{     		
	    		if(parser.getName().equals("word"))
	    		{

			    ContentValues cv = new ContentValues();
			    // Attributes are taken by index, so their order in the XML must be id, word, info,
			    // phrase, complexity, rating. A non-numeric value ends the fill.
			    cv.put("public_id", Integer.parseInt(parser.getAttributeValue(0)));
			    cv.put("word", parser.getAttributeValue(1));
			    cv.put("info", parser.getAttributeValue(2));
			    cv.put("phrase", Integer.parseInt(parser.getAttributeValue(3)));
			    cv.put("complexity", Integer.parseInt(parser.getAttributeValue(4)));
			    cv.put("rating", Integer.parseInt(parser.getAttributeValue(5)));
			    sqLiteDatabase.insert("word", null, cv);

	    		}  		
       		}
    		// Advances on every event, not only on word tags, so the loop moves forward until
    		// END_DOCUMENT.
    		parser.next();
    	}
	} catch (Throwable t) {
   	}

}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // The method only logs, so raising DB_VERSION changes no schema and keeps existing rows.
	    Log.d("BUGBUG", "onUpgrade");
}
}
