package com.zenleren.sdk.services.openurl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.utils.D360Logger;

/**
 * This is the receiver that is called when a user has clicked on an action button
 * in a bubble, that is an url.
 * The object used to open the Url is the "UrlController" service.
 */
public class UrlReceiver extends BroadcastReceiver {

    /**
     * The name to give to the receiver for its registration.
     */
    public static final String RECEIVER_NAME = "com.zenleren.URL_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The URL comes from the "url" string extra; a missing extra yields null and nothing is
        // opened.
        String url = intent.getStringExtra("url");
        D360Logger.i("[UrlReceiver#onReceive()] url: " + url);

        // Assumes the core has a service registered under "UrlController" that is a UrlController;
        // otherwise the cast or call fails.
        if (url != null) {
            ((UrlController) SdkCore.getInstance().getService("UrlController")).openUrl(url);
        }
    }
}
