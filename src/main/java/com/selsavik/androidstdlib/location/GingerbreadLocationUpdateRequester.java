package com.selsavik.androidstdlib.location;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * Requests location updates using methods available from Gingerbread on.
 * The passive provider is requested with the given time and distance.
 */
@Deprecated
public class GingerbreadLocationUpdateRequester extends LocationUpdateRequester {

	public GingerbreadLocationUpdateRequester(final LocationManager locationManager) {
		super(locationManager);
	}

	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent updateIntent) {
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, minTime, minDistance, updateIntent);
	}
}
