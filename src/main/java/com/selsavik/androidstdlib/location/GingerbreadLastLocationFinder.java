package com.selsavik.androidstdlib.location;

import android.content.Context;

/**
 * Finds the last best location like the legacy finder, but asks for the one-off update with
 * requestSingleUpdate, which Gingerbread added.
 */
@Deprecated
public class GingerbreadLastLocationFinder extends LegacyLastLocationFinder {

	public GingerbreadLastLocationFinder(Context context) {
		super(context);
	}

	@Override
	protected void requestSingleUpdate(String provider) {
		// null: the fix is delivered on the calling thread's looper
		locationManager.requestSingleUpdate(provider, singleUpdateListener, null);
	}
}
