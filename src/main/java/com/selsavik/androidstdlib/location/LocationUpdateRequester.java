package com.selsavik.androidstdlib.location;

import android.app.PendingIntent;
import android.location.LocationManager;

/**
 * Requests location updates in the way the platform allows; PlatformSpecificImplementationFactory
 * picks the subclass.
 */
@Deprecated
public abstract class LocationUpdateRequester {

	protected LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Requests updates of the passive provider, delivered to the updateIntent.
	 */
	public abstract void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent updateIntent);
}
