package com.selsavik.androidstdlib.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Interface for a class that finds the most recent and accurate location fix available.
 * The caller allows a period in which an acceptable fix can be found.
 */
@Deprecated
public interface LastLocationFinder {

	/**
	 * Returns the most accurate and timely previously detected location.
	 * Where the last result is beyond the specified maximum distance or
	 * latency a one-off location update is returned via the {@link LocationListener}
	 * specified in {@link #setChangedLocationListener(LocationListener)}.
	 * @param minAccuracy the minimum accuracy in meters a location result must match to not be discarded
	 * @param minTime the minimum time in millis a location result must match 
	 * to not be requested from a location provider
	 * @return the most accurate and / or timely previously detected location.
	 */
	public Location getLastBestLocation(int minAccuracy, long minTime);
	
	/**
	 * Set a listener for changed location results when a one-off location update is requested.
	 * @param locListener the location listener
	 */
	public void setChangedLocationListener(LocationListener locListener);
	
	/**
	 * Stops all provider location updates.
	 */
	public void cancel();
}
