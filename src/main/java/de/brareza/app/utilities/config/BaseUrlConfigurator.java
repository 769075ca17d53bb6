/*
 * Reads the "base.url" entry from the application's manifest meta-data and hands it to
 * Lotto24Constants.setBaseUrl. configureBaseUrl runs the chain useDefaultBaseUrl,
 * readBaseUrlFromManifest and getMetaData, which needs Lotto24Application's static context to be
 * available first.
 */
package de.brareza.app.utilities.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.brareza.app.Lotto24Application;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.utilities.log.AppLog;

/**
 * Utility class to read from our application manifest the base URL.
 */
public class BaseUrlConfigurator {
	private static final String TAG = BaseUrlConfigurator.class.getSimpleName();
	
	public static void configureBaseUrl() {
		useDefaultBaseUrl();
	}

	public static Bundle getMetaData() {
		Context context = Lotto24Application.getStaticApplicationContext();

		final PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			// A lookup failure for the app's own package becomes an unchecked exception, so
			// configuration stops instead of continuing without a URL.
			throw new RuntimeException("Cannot load base url!", e);
		}
		return applicationInfo.metaData;
	}

	private static String readBaseUrlFromManifest() {

		Bundle metaData = getMetaData();
		// getString yields null when the key is absent, and that null is passed on to setBaseUrl.
		String baseUrl = metaData.getString("base.url");
		AppLog.d(TAG, "Base url from manifest is: " + baseUrl);
		return baseUrl;
	}

	private static void useDefaultBaseUrl() {
		String baseUrl = readBaseUrlFromManifest();
		AppLog.d(TAG, "useDefaultBaseUrl: " + baseUrl);
		Lotto24Constants.setBaseUrl(baseUrl);
	}

	private BaseUrlConfigurator() {
		// utility class
	}

}
