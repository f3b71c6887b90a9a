/*
 * Edits the game's play preferences and reports them as analytics custom variables; the
 * preferences are stored as integers in the "crocodile" shared preferences. onCreate loads the
 * stored values, checks the matching radio buttons and rating bar, opens the word database and
 * attaches listeners. The radio handlers, the rating change and the uniqueness click each update
 * state and call save, which writes the preferences at once, so leaving without pressing save
 * still keeps the changes. The database stays open from onCreate until onDestroy so that save can
 * clear shown flags.
 */
package com.prirelio;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RatingBar;

public class Settings extends BaseActivity {
    public SharedPreferences appSettings;
    public RadioButton complexity_all;
    public RadioButton complexity_high;
    public RadioButton complexity_low;
    public SQLiteDatabase db;
    public RatingBar rating;
    /**
     * Code -1 means all, 0 means low and 1 means high; onCreate, complexity and save all map
     * buttons and labels through these codes.
     */
    public int settings_complexity;
    /**
     * Code -1 means all, 0 means single words only and 1 means phrases only.
     */
    public int settings_phrase;
    public int settings_rating;
    public int settings_stopwatch;
    /**
     * Read only in onCreate; save compares the checkbox against it but writes the checkbox state,
     * not this field.
     */
    public int settings_uniqueness;
    public CheckBox stopwatch;
    public RadioButton type_all;
    public RadioButton type_phrase;
    public RadioButton type_word;
    public CheckBox uniqueness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        this.appSettings = getSharedPreferences("crocodile", Context.MODE_PRIVATE);
        this.settings_phrase = this.appSettings.getInt("phrase", -1);
        this.settings_rating = this.appSettings.getInt("rating", 1);
        this.settings_complexity = this.appSettings.getInt("complexity", -1);
        this.settings_uniqueness = this.appSettings.getInt("uniqueness", 0);
        this.settings_stopwatch = this.appSettings.getInt("stopwatch", 1);
        this.complexity_low = (RadioButton) findViewById(R.id.complexity_low);
        this.complexity_high = (RadioButton) findViewById(R.id.complexity_high);
        this.complexity_all = (RadioButton) findViewById(R.id.complexity_all);
        this.type_word = (RadioButton) findViewById(R.id.type_word);
        this.type_phrase = (RadioButton) findViewById(R.id.type_phrase);
        this.type_all = (RadioButton) findViewById(R.id.type_all);
        this.rating = (RatingBar) findViewById(R.id.rating);
        this.uniqueness = (CheckBox) findViewById(R.id.uniqueness);
        // Any stored value other than -1 or 1 falls through to the word button, the same as 0.
        if (this.settings_phrase == -1) {
            this.type_all.setChecked(true);
        } else if (this.settings_phrase == 1) {
            this.type_phrase.setChecked(true);
        } else {
            this.type_word.setChecked(true);
        }
        if (this.settings_complexity == -1) {
            this.complexity_all.setChecked(true);
        } else if (this.settings_complexity == 1) {
            this.complexity_high.setChecked(true);
        } else {
            this.complexity_low.setChecked(true);
        }
        // This runs before the listener below is attached, so restoring the stored value does not
        // trigger a save.
        this.rating.setRating(this.settings_rating);
        this.uniqueness.setChecked(this.settings_uniqueness == 1);
        DbOpenHelper dbHelper = new DbOpenHelper(this);
        this.db = dbHelper.getWritableDatabase();
        this.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so a rating of 2.5 is stored as 2.
                Settings.this.settings_rating = (int) rating;
                Settings.this.save();
            }
        });
        this.uniqueness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings.this.save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.db.close();
    }

    public void saveClick(View v) {
        trackEvent("Clicks", "Button", "save", 0L);
        save();
        finish();
    }

    public void save() {
        // Shown flags on every word row are reset only when the box is now unchecked while the
        // value loaded in onCreate was 1; turning uniqueness on leaves the flags as they are.
        if (!this.uniqueness.isChecked() && this.settings_uniqueness == 1) {
            ContentValues cv = new ContentValues();
            cv.put("shown", 0);
            this.db.update("word", cv, null, null);
        }
        SharedPreferences.Editor editor = this.appSettings.edit();
        editor.putInt("phrase", this.settings_phrase);
        editor.putInt("rating", this.settings_rating);
        editor.putInt("complexity", this.settings_complexity);
        editor.putInt("uniqueness", this.uniqueness.isChecked() ? 1 : 0);
        // commit writes synchronously and returns only after the values are stored.
        editor.commit();
        // Custom variable slots 1 to 4 get text labels built from the same codes; for example,
        // phrase 1 becomes "phrase" and complexity 0 becomes "lung".
        setCustomVar(1, this.settings_phrase == -1 ? "all" : this.settings_phrase == 0 ? "word" : "phrase");
        setCustomVar(2, "" + this.settings_rating);
        setCustomVar(3, this.settings_complexity == -1 ? "all" : this.settings_complexity == 0 ? "lung" : "complex");
        setCustomVar(4, this.uniqueness.isChecked() ? "yes" : "no");
    }

    public void complexity(View v) {
        // Maps the clicked view's id to a code (the low button gives 0, the high button 1, any
        // other view -1) and then persists it.
        if (v.getId() == R.id.complexity_low) {
            this.settings_complexity = 0;
        } else if (v.getId() == R.id.complexity_high) {
            this.settings_complexity = 1;
        } else {
            this.settings_complexity = -1;
        }
        save();
    }

    /**
     * Uses the same scheme as complexity: the word button gives 0, the phrase button 1, any other
     * view -1.
     */
    public void type_word(View v) {
        if (v.getId() == R.id.type_word) {
            this.settings_phrase = 0;
        } else if (v.getId() == R.id.type_phrase) {
            this.settings_phrase = 1;
        } else {
            this.settings_phrase = -1;
        }
        save();
    }
}
