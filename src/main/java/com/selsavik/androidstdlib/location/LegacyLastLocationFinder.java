package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Finds the last best location from the last known fixes of all providers. Where that fix is too
 * old or too inaccurate, a one-off update is requested from the best enabled provider by regular
 * updates that are removed again after the first fix.
 */
@Deprecated
public class LegacyLastLocationFinder implements LastLocationFinder {

	protected LocationManager locationManager;
	protected Criteria criteria;
	protected LocationListener locationListener;

	/**
	 * Forwards the first fix to the changed location listener and ends the request.
	 */
	protected final LocationListener singleUpdateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (locationListener != null && location != null) {
				locationListener.onLocationChanged(location);
			}
			locationManager.removeUpdates(singleUpdateListener);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * minTime is a point in time in millis (as Location.getTime()): the most accurate fix taken at
	 * or after it wins; with no such fix the newest older one is returned.
	 */
	@Override
	public Location getLastBestLocation(int minAccuracy, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				if (time >= minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}

		// A one-off update is asked for only when someone listens for it.
		if (locationListener != null && (bestTime < minTime || bestAccuracy > minAccuracy)) {
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				requestSingleUpdate(provider);
			}
		}
		return bestResult;
	}

	protected void requestSingleUpdate(String provider) {
		locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener);
	}

	@Override
	public void setChangedLocationListener(LocationListener locListener) {
		locationListener = locListener;
	}

	@Override
	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}
}
