/*
 * Builds intents for common system actions (dialing, maps, mail, sharing, web, Play Store and
 * Wi-Fi settings) and starts them from an activity. The builders only assemble the intent.
 * startIntent launches it and, when no activity can handle it, shows a short toast and logs the
 * failure instead of letting the exception propagate.
 */
package com.selsavik.androidstdlib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.selsavik.androidstdlib.R;

public class IntentUtils {
    private static final String PLAY_STORE_URI = "https://play.google.com/store/apps/details?id=";

    public static Intent createDialIntent(String number) {
        Intent call = new Intent(android.content.Intent.ACTION_DIAL);
        // The number is appended unencoded; ACTION_DIAL opens the dialer with it prefilled rather
        // than placing a call.
        call.setData(Uri.parse("tel:" + number));

        return call;
    }

    public static Intent createGeoAddressIntent(String latitude, String longitude, String addressString) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The address is concatenated without URI encoding, so 47.3, 8.5 and "Main St" yield
        // geo:47.3,8.5?q=Main St.
        String geoUri = "geo:" + latitude + "," + longitude + "?q=" + addressString;
        intent.setData(Uri.parse(geoUri));
        return intent;
    }

    public static Intent createMailIntent(String address, String subject, String message) {
        final Intent mailIntent = new Intent((Intent.ACTION_SEND));
        // The recipient array carries a second, empty entry after the address.
        final String[] mailTo = {address, ""};
        mailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, message);
        mailIntent.setType("plain/html");
        return mailIntent;
    }

    public static Intent createPlayStoreIntent(Context context) {
        // Appends the app's own package name, so the store page shown is this app's.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(PLAY_STORE_URI
                        + context.getPackageName()));
    }

    public static Intent createShareIntent(String shareText) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    public static Intent createWebIntent(String url) {
        Intent showWeb = new Intent(android.content.Intent.ACTION_VIEW);
        showWeb.setData(Uri.parse(url));

        return showWeb;
    }

    public static Intent createWifiSettingsIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }

    public static void startIntent(Activity parentActivity, Intent intent, String errorMessage) {
        try {
            parentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(parentActivity, errorMessage, Toast.LENGTH_SHORT).show();
            // Logged only while DebugingUtils.shouldDebug is true.
            DebugingUtils.e(IntentUtils.class.getSimpleName(), "No activity", e);
        }
    }

    public static void startIntent(Activity parentActivity, Intent intent) {
        // Falls back to the library's no_activity string as the toast text.
        startIntent(parentActivity, intent, parentActivity.getString(R.string.no_activity));
    }
}
