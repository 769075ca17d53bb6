/*
 * Stand-in for Fabric, the host of the Crashlytics crash reporter (a closed service, not
 * rebuilt): it logs the kits it is given and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
	private static final String TAG = "Fabric";

	/**
	 * Returns void here, whereas Fabric's with returns the Fabric instance.
	 */
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.d(TAG, "kit " + kit.getClass().getSimpleName() + " (stand-in, reports nothing)");
		}
	}

	private Fabric() {
	}
}
