/*
 * Provides a form for adding the user's own word to the word table. save checks that the word and
 * info fields are both filled in, turning each empty field's title red. It then inserts the word
 * only if no matching word already exists. mess reports the result in an alert that can only be
 * closed with its button. That button keeps the form open after an error and finishes the activity
 * after a success. The type_word handler for the radio buttons sets the phrase flag that save
 * stores.
 */
package com.prirelio;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

////////////////////
///// ДОБАВИТЬ СЛОВО
////////////////////
public class AddWordActivity extends BaseActivity {
	
public EditText word;
public EditText info;
public RadioButton type_word;
public RadioButton type_phrase;
public SQLiteDatabase db;
/**
 * Stays 0 (word) until a radio button handler sets it to 1 (phrase).
 */
public int phrase = 0;
public int user_add = 1;
public int user_complexity;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	setContentView(R.layout.add_word);
	
	word = (EditText) findViewById(R.id.new_word);
	info = (EditText) findViewById(R.id.new_info);
	type_word = (RadioButton) findViewById(R.id.type_word);
	type_phrase = (RadioButton) findViewById(R.id.type_phrase);
	
	DbOpenHelper dbOpenHelper = new DbOpenHelper(this);
	db = dbOpenHelper.getWritableDatabase();
}

@Override
protected void onDestroy () {
	super.onDestroy();
	db.close();
}

public void save(View v){

        this.trackEvent("Clicks", "Button", "save_word", 0L);
	TextView title_word = (TextView) findViewById(R.id.title_word);
	TextView title_info = (TextView) findViewById(R.id.title_info);

	String color = "#ffffff";

	// Both checks run before flagError is tested, so both empty titles turn red in one pass. A
	// field of only spaces has nonzero length and passes.
	int flagError = 0;

	if(word.getText().toString().length() == 0){
	    color = "#ff0000";
	    flagError = 1;
	}
	// The title is reset to white, so a field fixed since the last attempt loses its red colour.
	title_word.setTextColor(Color.parseColor(color));

	color = "#ffffff";
	if(info.getText().toString().length() == 0){
	    color = "#ff0000";
	    flagError = 1;	
	}
	title_info.setTextColor(Color.parseColor(color));
	

	
	if (flagError == 1) {
	    mess ("Ошибка :(", "Не заполнено одно из обязательных полей", 1);	    
	}
	else {
	    String qdb = "SELECT count(*) as col FROM word WHERE word LIKE ?";
	    // The pattern has no wildcard, so only the same word counts; SQLite LIKE ignores ASCII
	    // case, so "cat" also matches "Cat".
	    Cursor c = db.rawQuery(qdb, new String[] { word.getText().toString() });
	    c.moveToNext();
	    // A count of 0 means no existing word matches, so the new row may be inserted.
	    if (c.getInt(c.getColumnIndex("col")) == 0) {

		ContentValues cv = new ContentValues();
		cv.put("word", word.getText().toString());
		cv.put("info", info.getText().toString());
		cv.put("phrase", phrase);
		// Added words start with rating 1, and user_add is 1 to mark them as user-added. The
		// complexity column is left empty.
		cv.put("rating", 1);
		cv.put("user_add", user_add);
		db.insert("word", null, cv);
		mess ("Спасибо :))", "Слово успешно добавлено.", 0);
	    } else {
		mess ("Ошибка :(", "Данное слово уже существует", 1);
	    }
	    c.close();
	}
}

/**
 * With cancel equal to 1 the OK button only closes the dialog, so the user can correct the form.
 * Any other value finishes the activity.
 */
public void mess (String title, String mess, final int cancel) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(mess)
	       .setCancelable(false)
	       .setTitle(title)
	       .setPositiveButton("Ок", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                if (cancel ==  1) {
	                   dialog.cancel();
	                } else {
	                   finish();
	                }
	           }
	       });
	builder.show();
}
	
/**
 * Any view other than type_word, type_phrase included, sets phrase to 1.
 */
public void type_word (View v){
	if (v.getId() ==  R.id.type_word){
		phrase = 0;
	} else {
		phrase = 1;
	}
}

}
