/*
 * Stand-in for the Adjust attribution SDK (a closed service, not rebuilt): it keeps whether a
 * session is running and writes each tracked event token to the log under the tag "Adjust";
 * nothing is sent.
 */
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

public final class Adjust {
	private static final String TAG = "Adjust";
	private static boolean resumed = false;

	public static void onResume(Activity activity) {
		resumed = true;
		Log.d(TAG, "onResume");
	}

	public static void onPause() {
		resumed = false;
		Log.d(TAG, "onPause");
	}

	public static void trackEvent(String eventToken) {
		Log.i(TAG, "trackEvent " + eventToken + (resumed ? "" : " (paused)"));
	}

	private Adjust() {
	}
}
