/*
 * Lazily created singleton that reports whether the device's active network is connected. It holds
 * the application context, so the static instance keeps no Activity alive.
 */
package de.brareza.app.utilities.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.brareza.app.utilities.log.AppLog;

public class ConnectionManager {
	private static final String TAG = ConnectionManager.class.getSimpleName();
	public static final int NETWORK_CALLBACK_DISCONNECTED_DEFAULT = 0;
	public static final int NETWORK_CALLBACK_DISCONNETED_FOR_WEBVIEW_SUB = 2;
	public static final int NETWORK_CALLBACK_DISCONNETED_FOR_WEBVIEW_TOP = 1;
	public static final int NETWORK_CALLBACK_DISCONNECTED_HOME_SCREEN = 3;

	private static ConnectionManager instance = null;

	private Context context = null;

	private ConnectionManager(Context ctx) {
		this.context = ctx.getApplicationContext();
	}

	public static ConnectionManager getInstance(Context ctx) {
		AppLog.d(TAG, "getInstance");
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null) {
					// Only the first caller's context is used. Later calls return the existing
					// instance and ignore their argument.
					instance = new ConnectionManager(ctx);
				}
			}
		}

		return instance;
	}

	public boolean isNetworkConnected() {
		AppLog.d(TAG, "isNetworkConnected");
		ConnectivityManager conMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		// A null active network means none is available and counts as disconnected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		AppLog.d(TAG, "has network connection: " + isConnected);

		return isConnected;
	}

}
