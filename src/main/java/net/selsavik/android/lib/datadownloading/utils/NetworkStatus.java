/*
 * Both checks read the active network once through a shared helper, and they treat a missing
 * ConnectivityManager or no active network as offline.
 */
package net.selsavik.android.lib.datadownloading.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from the active network of the ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
public class NetworkStatus {

	/**
	 * True only while the active network is a connected Wi-Fi network.
	 */
	public static boolean isOnWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connected mobile or other non-Wi-Fi network yields false here but true from
		// hasDataConnection.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True while any active network is connected.
	 */
	public static boolean hasDataConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service yields null, which both callers read as having no connection.
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}
}
