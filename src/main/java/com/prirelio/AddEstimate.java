/*
 * Lets the user rate one row of the word table and share it. onCreate reads the row whose _id
 * arrives as a string extra, shows its word and sets the rating bar. saveRating writes the bar
 * value back to user_rating and closes the screen. like opens a share page in the browser for the
 * pressed button. The database opened in onCreate is closed in onDestroy.
 */
package com.prirelio;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

public class AddEstimate extends BaseActivity {

public TextView word;
public SQLiteDatabase db;
public RatingBar rating;
/**
 * This is the key for the intent extra; the row id itself comes from the extra's value.
 */
public static final String ID = "0";
public int id;
public int rating_user = 1;
public String wordDB;
public int time;

@Override
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.estimate);
	
	word = (TextView) findViewById(R.id.word);
	rating = (RatingBar) findViewById(R.id.rating);
	
	DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
	db = dbOpenHelper.getWritableDatabase();
	
	Intent intent = getIntent();
	// parseInt throws NumberFormatException if the extra is missing or not numeric.
	id = Integer.parseInt(intent.getStringExtra(ID));
    
	String qdb = "SELECT * FROM word WHERE _id = " + id;
	Cursor c = db.rawQuery(qdb, null);
	c.moveToNext();
	wordDB = c.getString(c.getColumnIndex("word"));
	word.setText(wordDB);
	 
	// A stored user_rating of 0 means not yet rated, so the bar keeps its default of 1.
	if (c.getInt(c.getColumnIndex("user_rating")) != 0) {
	    rating_user = c.getInt(c.getColumnIndex("user_rating"));
	}
	// Used by like to add a time parameter to the share link.
	time = c.getInt(c.getColumnIndex("user_time"));
	c.close();
	rating.setRating(rating_user);
}

@Override
protected void onDestroy () {
	super.onDestroy();
	db.close();
}

public void saveRating(View v){

    // getRating returns a float, and the cast truncates it, so 3.5 stars is stored as 3.
    rating_user = (int)rating.getRating();

    ContentValues args = new ContentValues();
    args.put("user_rating", rating_user);
    // Only the row with this id is updated.
    db.update("word", args, "_id=" + id, null);

    this.trackEvent("Clicks", "Button", "save_rating", 0L);
	this.finish();

}
public void like(View v){
        // For any view other than the three share buttons, url stays empty and no browser is
        // opened.
        String url="";
        switch (v.getId()) {
            case R.id.likeVK:
        	url="http://vk.com/share.php?url=http://share.example";

                // The word is passed through Uri.encode so that spaces and Cyrillic letters stay
                // valid in the link.
                url+="&title=Мне понравилось слово «"+Uri.encode(wordDB)+"» в приложении «Крокодил»";
                url+="&description=В игре «Крокодил» (также известной как «Ассоциации») нужно угадать слово или фразу, которое ведущий игрок показывает с помощью мимики, жестов и движений. Теперь на вашем мобильном телефоне"; // описание шары
                url+="&image=http://share.example/img/logo.png";
		break;
            case R.id.likeFB:
        	url="http://www.facebook.com/sharer/sharer.php?u=http://share.example";

        	url+="/index.php?word=" + id;
                // The time parameter is added only when user_time is nonzero.
                if (time != 0) {
                    url+="&time=" + time;
                }
		break;
            case R.id.likeTW:
        	url="https://twitter.com/intent/tweet?text=Мне понравилось слово «"+Uri.encode(wordDB)+"» в приложении «Крокодил» http://share.example/";
		break;
            default:
		break;
        }

        this.trackEvent("Clicks", "Button", "like", 0L);

	if(url!=""){
	    Log.d("BUGBUG", "like url = " + url);
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    startActivity(browserIntent);
	}

}

}
