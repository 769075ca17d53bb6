/*
 * Keeps deprecated tracking entry points as stubs: trackPageView does nothing, both getters return
 * an empty string and createTrackingIntent returns null.
 */
package com.selsavik.androidstdlib.tracking;

import android.app.Application;
import android.content.Intent;

@Deprecated
public class OmnitureWemfTracking {

	@Deprecated
	public static void trackPageView(Application application, String pageTrackingTag, String pageTrackingChannel) {
		// DEACTIVATED
	}
	
	@Deprecated
	public static String getPageTrackingTag(Intent i, String defaultTag) {
		return "";
	}
	
	@Deprecated
	public static String getPageTrackingChannel(Intent i, String defaultChannel) {
		return "";
	}
	
	@Deprecated
	public static Intent createTrackingIntent(String pageTrackingTag, String pageTrackingChannel, Intent targetAction) {
		// Callers must check for null before using the result.
		return null;
	}
	
}
