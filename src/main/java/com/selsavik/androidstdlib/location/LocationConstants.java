package com.selsavik.androidstdlib.location;

import android.location.Location;
import android.os.Build;

/**
 * Encapsulates location package constants.
 */
@Deprecated
public class LocationConstants {
	/**
	 * Whether the device runs API level 5 (Eclair) or higher.
	 */
	public static final boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	
	/**
	 * Whether the device runs API level 8 (Froyo) or higher.
	 */
	public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	
	/**
	 * Whether the device runs API level 9 (Gingerbread) or higher.
	 */
	public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	
	/**
	 * Whether the device runs API level 11 (Honeycomb) or higher.
	 */
	public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	
	/**
	 * The minimum time in ms between two passive location updates.
	 */
	public static final long PASSIVE_MAX_TIME = 15 * 60 * 1000; // 15 min
	
	/**
	 * The minimum distance in metres between two passive location updates.
	 */
	public static final int PASSIVE_MAX_DISTANCE = 150;

	/**
	 * The minimum time in ms between two location fixes.
	 */
	public static final long MAX_TIME = 15 * 60 * 1000; // 15 min
	
	/**
	 * The minimum distance in metres between two location fixes.
	 */
	public static final int MAX_DISTANCE = 150;

	/**
	 * The maximum update latency in ms.
	 */
	public static final long MAX_DETAILS_UPDATE_LATENCY = 24 * 60 * 60 * 1000; // One day 

	/**
	 * Whether GPS is used while an activity is visible.
	 */
	public static final boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;
	
	/**
	 * Whether passive location updates are disabled when the user exits.
	 */ 
	public static final boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;
	
	/**
	 * The default radius in meters.
	 */
	public static final int DEFAULT_RADIUS = 300;
	
	/**
	 * The location key for a location extra used for intents.
	 */
	public static final String EXTRA_KEY_LOCATION = "location";
	
	/**
	 * The reference key for a location reference extra used for intents.
	 */
	public static final String EXTRA_KEY_REFERENCE = "reference";
	
	/**
	 * The id key for a location id extra used for intents.
	 */
	public static final String EXTRA_KEY_ID = "id";
	
	/**
	 * The timestamp key for a location timestamp extra used for intents.
	 */
	public static final String EXTRA_KEY_TIME_STAMP = "time_stamp";
	
	/**
	 * The radius key to specify a location accuracy radius around a center point.
	 */
	public static final String EXTRA_KEY_RADIUS = "radius";

	/**
	 * Key of the extra that marks a forced refresh.
	 */
	public static final String EXTRA_KEY_FORCEREFRESH = "force_refresh";
	
	/**
	 * Key to indicate the application state, {@link #EXTRA_KEY_IN_BACKGROUND} = true  indicates the state background,
	 * {@link #EXTRA_KEY_IN_BACKGROUND} = false indicates the state foreground.
	 */
	public static final String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";
	
	/**
	 * Shared preferences key of the latitude at the last update.
	 */
	public static final String SP_KEY_LAST_UPDATE_LAT = "SP_KEY_LAST_LIST_UPDATE_LAT";

	/**
	 * Shared preferences key of the longitude at the last update.
	 */
	public static final String SP_KEY_LAST_UPDATE_LNG = "SP_KEY_LAST_LIST_UPDATE_LNG";

	/**
	 * Shared preferences key of the time of the last update.
	 */
	public static final String SP_KEY_LAST_UPDATE_TIME = "SP_KEY_LAST_LIST_UPDATE_TIME";
	
	/**
	 * Shared preference key to fix the condition whether the application
	 * should follow location changes. 
	 */ 
	public static final String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";

	/**
	 * Special location provider name used to distinguish locations built by
	 * {@link #createLocation(double, double)}.
	 */
	public static final String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";
	
	/**
	 * Intent action signalling that the active location update provider was disabled.
	 */
	public static final String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.selsavik.android.active_location_update_provider_disabled";

	/**
	 * Builds a location tagged with CONSTRUCTED_LOCATION_PROVIDER, so code can tell it from a real
	 * provider fix by comparing getProvider() with that constant. Latitude and longitude are
	 * stored as given, with no range check; out-of-range or NaN values pass through unchanged.
	 */
	public static Location createLocation(double latitude, double longitude) {
		// Only the provider name, latitude and longitude are set. The fix time stays at the
		// Location default of 0 and no accuracy is set, so any age check that compares getTime()
		// with the current clock treats this location as very old.
		Location result = new Location(CONSTRUCTED_LOCATION_PROVIDER);
		result.setLatitude(latitude);
		result.setLongitude(longitude);
		// A new instance is returned on every call, so callers may change it without affecting
		// other constructed locations.
		return result;
	}
}
