package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selsavik.androidstdlib.utils.DebugingUtils;

/**
 * Listens for GPS and network location updates and keeps the latest
 * location, optionally forwarding it to a supplied listener.
 */
@Deprecated
public class LocationRequester implements LocationListener {

    /**
     * The int update times and distances widen to the long and float parameters of
     * requestLocationUpdates. GPS uses 300,000 ms and 100 m, network uses 120,000 ms and 200 m.
     */
    private static final int GPS_PROVIDER_UPDATE_DISTANCE = 100;
    private static final int GPS_PROVIDER_UPDATE_TIME = 5 * 60 * 1000;
    private static final int NETWORK_PROVIDER_UPDATE_DISTANCE = 200;
    /** 2 minutes */
    private static final int NETWORK_PROVIDER_UPDATE_TIME = 2 * 60 * 1000;
    /** 5 minutes */
    private static final int GPS_STALE_TIME = 5 * 60 * 1000;

    /**
     * Stays null until the first accepted fix; the coordinate getters then return NaN.
     */
    private Location currentLocation;
    private LocationManager locationManager;
    /**
     * Keeps the listener from being registered twice; only stop() clears it, so restart()
     * registers again.
     */
    private boolean requested;
    /** Optional value. Force this class to only listen for "Network Provider". 	 */
    private boolean coarse;
    private LocationListener listener;

	public LocationRequester(Context c) {
		start(c);
	}
	/**
	 * Initialize with a listener that receives location changes.
	 */
	public LocationRequester(Context c, LocationListener listener) {
		this.listener = listener;
		start(c);
	}
	/**
	 * Initialize with a listener that receives location changes;
	 * if coarse is set, only the network provider is used.
	 */
	public LocationRequester(Context c, LocationListener listener, boolean coarse) {
		// Fields must be set before start(), because start() registers providers right away and
		// reads coarse and listener.
		this.coarse = coarse;
		this.listener = listener;
		start(c);
	}

	public double getLatitude() {
		return currentLocation != null ? currentLocation.getLatitude() : Double.NaN;
	}

	public Location getLocation() {
		return currentLocation;
	}

	private void setLocation(Location location) {
		currentLocation = location;
		if (listener != null) listener.onLocationChanged(location);
	}

	public double getLongitude() {
		return currentLocation != null ? currentLocation.getLongitude() : Double.NaN;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix is always taken and a GPS fix always replaces the current one. A non-GPS
		// fix replaces it only if its fix time is more than 300,000 ms later. For example, a
		// network fix 4 minutes newer is dropped.
		if (currentLocation == null) {
			setLocation(location);
		} else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			setLocation(location);
        } else if (location.getTime() - currentLocation.getTime() > GPS_STALE_TIME) {
            /** Accept a non-GPS fix once the current location is more than 5 minutes older */
            setLocation(location);
        }
        // Otherwise the current location is kept
	}

	@Override
	public void onProviderDisabled(String provider) {
		// ignore
	}

	@Override
	public void onProviderEnabled(String provider) {
		// While requested is true, this call registers nothing new; it only refreshes the last
		// known location.
		requestUpdates();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		requestUpdates();
	}

	public void restart() {
		requestUpdates();
	}

	public void stop() {
		if (locationManager != null) {
			DebugingUtils.log(getClass().getSimpleName(), "Stopping location updates");
			locationManager.removeUpdates(this);
		}
		requested = false;
	}

    /**
     * Get the last known location from the location manager.
     *
     * @param locationProvider
     *            the name of the location provider
     * @return the last known location for the provider, or null if there is none
     *         or it is older than {@link #GPS_STALE_TIME}
     */
    private Location getLastLocationFromProvider(String locationProvider) {
        Location lastLocation = locationManager.getLastKnownLocation(locationProvider);
        if (lastLocation == null) {
            return null;
        }

        // Compares wall-clock time with the fix time, so a fix older than 300,000 ms is treated as
        // missing.
        if (System.currentTimeMillis() - lastLocation.getTime() > GPS_STALE_TIME) {
            // This is stale, so we won't return it
            return null;
        }

        return lastLocation;
    }

    /**
	 * requestLocationUpdates to current location, in two ways "gps" and "network".
	 * "gps" is used for high precise, "network" just for "coarse" use.
	 * Calls the listener with the last known location if it is recent enough.
	 */
	private void requestUpdates() {
		DebugingUtils.log(getClass().getSimpleName(), "Starting location updates");

        // Runs only while no location is held, so the call from start() picks up the last known
        // one and a fix already received is kept.
        if (currentLocation == null) {
            // Try to find the best last known location:
            // "gps" first, "network" as a fallback
            currentLocation = getLastLocationFromProvider(LocationManager.GPS_PROVIDER);
            if (currentLocation == null) {
                currentLocation = getLastLocationFromProvider(LocationManager.NETWORK_PROVIDER);
            }

            if (currentLocation != null) {
                long previousTime = currentLocation.getTime();
                long currentTime = System.currentTimeMillis();
                long difference = currentTime - previousTime;

                if (currentLocation != null && listener != null && difference < 15 * 60 * 1000) {
                    listener.onLocationChanged(currentLocation);
                }
            }
        }

		// Set only once a provider was registered, so later calls do not register again until
		// stop() runs.
		if (!requested) {
			if (!coarse && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_PROVIDER_UPDATE_TIME, GPS_PROVIDER_UPDATE_DISTANCE, this);
				requested = true;
			}
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, NETWORK_PROVIDER_UPDATE_TIME, NETWORK_PROVIDER_UPDATE_DISTANCE,
                        this);
                requested = true;
            }
		}
	}
	/**
	 * start location requester.
	 */
	private void start(Context c) {
		locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
		requestUpdates();
	}
}
