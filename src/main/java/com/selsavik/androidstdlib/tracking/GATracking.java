/*
 * Keeps deprecated page-view tracking calls that perform no tracking; trackPageView only logs an
 * error.
 */
package com.selsavik.androidstdlib.tracking;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

@Deprecated
public class GATracking {

	@Deprecated
	private static void initTracker(Context context, String gaWebPropIdScreen) {
		// deactivated
	}
	
	@Deprecated
	public static void trackPageView(String trackPage, Context context, String gaWebPropIdScreen) {
		// Appears in the log only while DebugingUtils.shouldDebug is true.
		DebugingUtils.e(GATracking.class.getSimpleName(), "Google Analytics tracking is deactivated");
		// deactivated
	}
	
}
