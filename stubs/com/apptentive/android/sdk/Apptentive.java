/*
 * Stand-in for the Apptentive feedback SDK (a closed service, not rebuilt): its calls are written
 * to the log under the tag "Apptentive" and sent nowhere.
 */
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public final class Apptentive {
	private static final String TAG = "Apptentive";

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity.getClass().getSimpleName());
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity.getClass().getSimpleName());
	}

	public static boolean engage(Activity activity, String event) {
		Log.i(TAG, "engage " + event);
		// Always false; the real SDK returns true when it shows an interaction.
		return false;
	}

	private Apptentive() {
	}
}
