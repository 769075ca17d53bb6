package com.selsavik.androidstdlib.location;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * Requests location updates using methods available on Froyo.
 * The passive provider is always requested with the package defaults.
 */
@Deprecated
public class FroyoLocationUpdateRequester extends LocationUpdateRequester {

	public FroyoLocationUpdateRequester(final LocationManager locationManager) {
		super(locationManager);
	}

	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent updateIntent) {
		// Ignores minTime and minDistance: the passive provider always gets 900,000 ms (15 min)
		// and 150 m from LocationConstants.
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LocationConstants.PASSIVE_MAX_TIME, LocationConstants.PASSIVE_MAX_DISTANCE, updateIntent);
	}
}
