/*
 * Static HTTP helpers built on the Apache HttpClient. doPost and doGet each create a new
 * DefaultHttpClient, add paired header names and values, execute the request and return the
 * response, and getResponseBody reads a response entity into one string. An empty or null URL, or
 * header lists of unequal length, give null and an error log instead of a request, so callers
 * check for null before reading a body. Network and protocol failures propagate as IOException and
 * ClientProtocolException.
 */
package com.prirelio;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTransportManager {

	public static final String TAG = "HttpTransportManager";
	/**
	 * When true, headers, URLs, the POST body and response status codes are written to the debug
	 * log.
	 */
	public static final boolean DEBUG = true;

	public static HttpResponse doPost(String _url, String[] headerFields, String[] headerValues, UrlEncodedFormEntity body) throws ClientProtocolException, IOException {
		HttpResponse response = null;

		if (TextUtils.isEmpty(_url)) {
			Log.e(TAG, "doPost was called with null or empty url");
		} else {
			HttpClient client = new DefaultHttpClient();
			URI url = URI.create(_url);
			HttpPost request = new HttpPost(url);

			// Headers are added only when both arrays are given; field i is paired with value i.
			if (headerValues != null && headerFields != null) {
				if (headerFields.length != headerValues.length) {
					Log.e(TAG, "doPost received invalid header fields / values combination.");
					return response;
				}

				for (int i = 0; i < headerFields.length; i++) {
					request.addHeader(headerFields[i], headerValues[i]);
					if (DEBUG) Log.d(TAG, "header: " + headerFields[i] + " : " + headerValues[i]);
				}
			}

			request.setEntity(body);

			if (DEBUG) Log.d(TAG, "Sending post request to: " + _url);
			if (DEBUG) Log.d(TAG, "Request body: " + body);

			response = client.execute(request);

			if (DEBUG) Log.d(TAG, "Response code: " + response.getStatusLine().getStatusCode());
		}

		return response;
	}

	public static HttpResponse doGet(String _url, ArrayList<String> headerFields, ArrayList<String> headerValues) throws ClientProtocolException, IOException {
		HttpResponse response = null;

		if (TextUtils.isEmpty(_url)) {
			Log.e(TAG, "doGet was called with null or empty url");
		} else {
			HttpClient client = new DefaultHttpClient();
			URI url = URI.create(_url);
			HttpGet request = new HttpGet(url);

			// Same pairing rule as doPost, with lists instead of arrays.
			if (headerValues != null && headerFields != null) {
				if (headerFields.size() != headerValues.size()) {
					Log.e(TAG, "doPost received invalid header fields / values combination.");
					return response;
				}

				for (int i = 0; i < headerFields.size(); i++) {
					request.addHeader(headerFields.get(i), headerValues.get(i));
				}
			}

			if (DEBUG) Log.d(TAG, "Sending Get request to: " + _url);

			response = client.execute(request);

			if (DEBUG) Log.d(TAG, "Response code: " + response.getStatusLine().getStatusCode());
		}

		return response;
	}

	public static String getResponseBody(HttpResponse response) throws IllegalStateException, IOException {
		HttpEntity entity = response.getEntity();

		// readLine drops line terminators, so a body of "a", newline, "b" comes back as "ab"; no
		// charset is given, so the platform default decodes it.
		InputStreamReader in = new InputStreamReader(entity.getContent());
		BufferedReader reader = new BufferedReader(in);
		StringBuilder sb = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) sb.append(line);

		return sb.toString();
	}

}
