/*
 * Reports connectivity from the active NetworkInfo. getCurrentStatus returns the type name for
 * Wi-Fi or mobile networks and "Offline" for everything else, including connected networks of
 * other types.
 */
package com.zenleren.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionInfo {

    public static boolean isConnected(Context context) {
        // Looks up the active network twice, once for the null check and once for the state.
        return getNetworkInfo(context) != null && getNetworkInfo(context).isConnectedOrConnecting();
    }

    public static String getCurrentStatus(Context context) {

        NetworkInfo networkInfo = getNetworkInfo(context);

        String result;
        // A network that is still connecting counts as online here, just as in isConnected.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
                result = networkInfo.getTypeName();
            }
            else if( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = networkInfo.getTypeName();
            }
            else {
                result = "Offline";
            }

        } else {
            result = "Offline";
        }
        return result;
    }

    
    private static NetworkInfo getNetworkInfo(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which both callers
        // treat as offline.
        return getConnectivityManager(context).getActiveNetworkInfo();
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
