/*
 * Listens for connectivity-change broadcasts and turns each one into calls on three abstract
 * callbacks that subclasses implement. The filter from getIntentFilter is meant for registering
 * it. On each broadcast, the general network state is reported first and the Wi-Fi state next. The
 * combined network, Wi-Fi and mobile state is reported last, and only when an active network
 * exists.
 */
package net.selsavik.android.lib.datadownloading.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receiver for network changes
 *
 */
public abstract class AbstractNetworkChangeReceiver extends BroadcastReceiver {

	private static final String ANDROID_CONNECT_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * The filter matches only the connectivity-change action, so no other broadcast reaches
	 * onReceive through it.
	 */
	public static IntentFilter getIntentFilter(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ANDROID_CONNECT_CHANGE);
		return iFilter;
	}
	
	/**
	 * A missing NetworkInfo counts as not connected rather than throwing.
	 */
	private static boolean isNetworkAvailable(NetworkInfo info) {
		boolean infoAvailabe = false;
		if (info != null){
			infoAvailabe = info.isConnected(); 
		}
		
		return infoAvailabe;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (activeNetInfo != null) {
			onNetworkChanged(activeNetInfo.isConnected());
		} else {
			onNetworkChanged(false);
		}
		if (wifiNetInfo != null) {
			onWifiChanged(wifiNetInfo.isConnected());
		}else{
			onWifiChanged(false);
		}
		// With no active network, this three-argument callback is skipped. The two earlier
		// callbacks still receive false, so subclasses relying only on this one miss
		// disconnections.
		if (activeNetInfo != null) { 
			onNetworkChanged(activeNetInfo.isConnected(), isNetworkAvailable(wifiNetInfo), isNetworkAvailable(mobNetInfo));
		}
	}
	

	public abstract void onNetworkChanged(final boolean available);
	public abstract void onWifiChanged(final boolean wifiAvailable);
	public abstract void onNetworkChanged(final boolean available, boolean wifiAvailable, boolean mobileAvailable);

}
