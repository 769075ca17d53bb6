/*
 * Stand-in for Google Analytics v3's EasyTracker (an analytics service, not rebuilt): each hit is
 * written to the log under the tag "EasyTracker" and sent nowhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	/**
	 * The context is ignored; real EasyTracker reads its settings through it.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, String.valueOf(params));
	}
}
