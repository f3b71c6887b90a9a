/*
 * Synchronises the local word table with a remote service in one blocking exchange that the
 * constructor starts. updateDB posts a hand-built JSON summary from getUserData, holding the
 * device id, user-added words, ratings and recorded times, and puts the last known database
 * version in the query string. setNewData then parses the reply; on status OK it stores the new
 * version and update time and inserts each supplied word row. The caller supplies the database,
 * context and preferences, and all these steps share them.
 */
package com.prirelio;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    public SQLiteDatabase db;
    public Context baseContext;
    public SharedPreferences appSettings;

    /**
     * Calls updateDB before returning, so building this object does the network and database work
     * on the calling thread.
     */
    public Update(SQLiteDatabase db, Context baseContext, SharedPreferences appSettings) {
        this.db = db;
        this.baseContext = baseContext;
        this.appSettings = appSettings;
        updateDB();
    }

    public void updateDB() {
        // When no version has been stored yet, the query ends in db_version= with an empty value.
        String dbVersion = this.appSettings.getString("dbVersion", "");
        String sendJsonString = getUserData();
        // The service's address is a setting, updateUrl, so that it can point at another server.
        String urlString = this.appSettings.getString("updateUrl", "https://updates.example/update.php") + "?db_version=" + dbVersion;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("user_data", sendJsonString));
            UrlEncodedFormEntity body = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            Log.d("BUGBUG", "Send URL");
            HttpResponse response = HttpTransportManager.doPost(urlString, null, null, body);
            // A null response is only logged; the code still goes on to read its body.
            if (response == null) {
                Log.d("BUGBUG", "respons null");
            }
            String jsonStr = HttpTransportManager.getResponseBody(response);
            setNewData(jsonStr);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a JSON string literal; null stays the text "null".
    private static String escapeJson(String value) {
        if (value == null) {
            return "null";
        }
        String quoted = JSONObject.quote(value);
        // quote returns the value wrapped in double quotes, so the outer pair is cut off; for
        // example, a"b becomes a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    public String getUserData() {
        Log.d("BUGBUG", "getUserData");
        String jsonString = "";
        String android_id = android.provider.Settings.Secure.getString(this.baseContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The JSON is built by string concatenation; only word and info go through escapeJson, and
        // the other columns are inserted as the cursor returns them.
        jsonString = jsonString + "{\"uid\" : \"" + android_id + "\",";
        jsonString = jsonString + "\"new_word\" :[";
        // Each query feeds one array: new_word from user-added rows, add_estimate from rated rows,
        // user_time from rows with a time; one row can appear in several arrays.
        Cursor c = this.db.rawQuery("SELECT * FROM word WHERE user_add=1;", null);
        // flagPoint puts a comma before every element after the first, so three rows give
        // {..},{..},{..} with no trailing comma.
        boolean flagPoint = false;
        while (c.moveToNext()) {
            if (flagPoint) {
                jsonString = jsonString + ",";
            }
            jsonString = jsonString + "{\"word\" : \"" + escapeJson(c.getString(c.getColumnIndex("word"))) + "\"," + "\"info\" : \"" + escapeJson(c.getString(c.getColumnIndex("info"))) + "\"," + "\"phrase\" : \"" + c.getString(c.getColumnIndex("phrase")) + "\"," + "\"user_rating\" : \"" + c.getString(c.getColumnIndex("user_rating")) + "\",";
            jsonString = jsonString + "\"user_time\" : \"" + c.getString(c.getColumnIndex("user_time")) + "\"" + "}";
            if (!flagPoint) {
                flagPoint = true;
            }
        }
        c.close();
        jsonString = jsonString + "],";
        jsonString = jsonString + "\"add_estimate\" : [";
        c = this.db.rawQuery("SELECT * FROM word WHERE user_rating IS NOT NULL;", null);
        flagPoint = false;
        while (c.moveToNext()) {
            if (flagPoint) {
                jsonString = jsonString + ",";
            }
            jsonString = jsonString + "{\"public_id\" : \"" + c.getString(c.getColumnIndex("public_id")) + "\"," + "\"user_time\" : \"" + c.getString(c.getColumnIndex("user_time")) + "\",";
            jsonString = jsonString + "\"user_rating\" : \"" + c.getString(c.getColumnIndex("user_rating")) + "\"" + "}";
            if (!flagPoint) {
                flagPoint = true;
            }
        }
        c.close();
        jsonString = jsonString + "],";
        jsonString = jsonString + "\"user_time\" : [";
        c = this.db.rawQuery("SELECT * FROM word WHERE user_time IS NOT NULL;", null);
        flagPoint = false;
        while (c.moveToNext()) {
            if (flagPoint) {
                jsonString = jsonString + ",";
            }
            jsonString = jsonString + "{\"public_id\" : \"" + c.getString(c.getColumnIndex("public_id")) + "\",";
            jsonString = jsonString + "\"user_time\" : \"" + c.getString(c.getColumnIndex("user_time")) + "\"" + "}";
            if (!flagPoint) {
                flagPoint = true;
            }
        }
        c.close();
        jsonString = jsonString + "]";
        // With no matching rows the result is {"uid" : "…","new_word" :[],"add_estimate" :
        // [],"user_time" : []}.
        return jsonString + "}";
    }

    public void setNewData(String data) {
        Log.d("BUGBUG", "setNewData");
        try {
            JSONObject jObject = new JSONObject(data);
            String status = jObject.getString("status");
            // Any other status leaves the preferences and rows untouched; a reply with no status,
            // or one that is malformed, throws JSONException, which is printed.
            if (status.equals("OK")) {
                String newDBversion = jObject.getString("db_version");
                SharedPreferences.Editor editor = this.appSettings.edit();
                editor.putString("dbVersion", newDBversion);
                editor.putLong("dateUpdate", System.currentTimeMillis());
                // The version and update time are committed before any rows are inserted, so if a
                // later work entry lacks a field, the JSONException stops the loop with the new
                // version already saved and only the earlier rows inserted.
                editor.commit();
                JSONArray work = jObject.getJSONArray("work");
                for (int i = 0; i < work.length(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("public_id", work.getJSONObject(i).getInt("public_id"));
                    cv.put("word", work.getJSONObject(i).getString("word"));
                    cv.put("info", work.getJSONObject(i).getString("info"));
                    cv.put("phrase", work.getJSONObject(i).getInt("phrase"));
                    cv.put("complexity", work.getJSONObject(i).getInt("complexity"));
                    cv.put("rating", work.getJSONObject(i).getInt("rating"));
                    // Each entry becomes a new row; only public_id, word, info, phrase, complexity
                    // and rating are given values here.
                    this.db.insert("word", null, cv);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
