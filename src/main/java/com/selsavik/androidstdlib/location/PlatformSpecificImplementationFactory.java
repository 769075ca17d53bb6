package com.selsavik.androidstdlib.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Creates platform specific versions of the classes where necessary.
 * Allows us to support new methods on new platforms while retaining
 * less efficient, but acceptable alternatives, on older platforms.
 */
@Deprecated
public class PlatformSpecificImplementationFactory {
	/**
	 * Devices at API 9 (Gingerbread) or higher get the Gingerbread finder; older devices get the
	 * legacy one. Each call returns a new instance.
	 */
	public static LastLocationFinder getLastLocationFinder(final Context context) {
		LastLocationFinder result;
		if (LocationConstants.SUPPORTS_GINGERBREAD) {
			result = new GingerbreadLastLocationFinder(context);
		} else {
			result = new LegacyLastLocationFinder(context);
		}
		return result;
	}
	
	/**
	 * Below API 9 the Froyo requester is used, and its passive updates ignore the requested time
	 * and distance.
	 */
	public static LocationUpdateRequester getLocationUpdateRequester(final LocationManager locationManager) {
		LocationUpdateRequester result;
		if (LocationConstants.SUPPORTS_GINGERBREAD) {
			result = new GingerbreadLocationUpdateRequester(locationManager);
		} else {
			result = new FroyoLocationUpdateRequester(locationManager);
		}
		return result;
	}
}
