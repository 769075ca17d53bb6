/*
 * Stand-in for Google Play services' availability check (a device service, not rebuilt): the
 * Firebase stand-ins in stubs/ serve pushes here, so the services count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, even where the real check would report services missing.
		return ConnectionResult.SUCCESS;
	}

	private GooglePlayServicesUtil() {
	}
}
