// Stand-in for Google Analytics v2's Tracker, which no registry here serves. It sends nothing: it
// only lets BaseActivity's calls run.
package com.google.analytics.tracking.android;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void setCustomDimension(int index, String value) {
	}

	public void sendView() {
	}
}
