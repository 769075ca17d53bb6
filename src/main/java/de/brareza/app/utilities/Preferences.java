/*
 * Wraps one private SharedPreferences file, looked up through the application's static context on
 * every call. It therefore needs no Context argument, but the application must already exist.
 * Writes use apply, which updates memory at once and writes the file in the background.
 */
package de.brareza.app.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import de.brareza.app.Lotto24Application;
import de.brareza.app.constants.Lotto24Constants;

/**
 * Static access to the app's "pref" SharedPreferences file. Each put is applied at once.
 */
public class Preferences {

	private static SharedPreferences getPreferences() {
		return Lotto24Application.getStaticApplicationContext()
				.getSharedPreferences(Lotto24Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor() {
		// Every call returns a fresh editor, and its changes take effect only once the caller
		// commits or applies it.
		return getPreferences().edit();
	}

	/**
	 * Returns null when the key is absent; a null stored by putString reads back as null.
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public static void putString(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public static boolean getBoolean(String key) {
		// A missing key reads as false.
		return getPreferences().getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value).apply();
	}

	/**
	 * A push channel's subscription, stored under the channel name by putBoolean.
	 */
	public static boolean getPushBoolean(String channel) {
		// A channel that was never stored reads as false, meaning unsubscribed.
		return getBoolean(channel);
	}

	private Preferences() {
		// utility class
	}
}
