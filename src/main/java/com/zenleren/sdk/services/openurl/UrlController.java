package com.zenleren.sdk.services.openurl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenleren.sdk.D360UrlDelegate;
import com.zenleren.sdk.utils.D360Logger;

/**
 * The object responsible for opening the urls.
 * This is used by the UrlReceiver, when the user clicks on an action button.
 * The URL is only opened if there is no delegate or if "sdkShouldOpenUrl()" returns true.
 */
public class UrlController {

    /**
     * Prefix for the logs (debug purposes).
     */
    private static final String LOG_PREFIX = "UrlController";

    /**
     * The delegate on which to execute the {@link D360UrlDelegate#sdkShouldOpenUrl(String)} method
     * to allow the SDK to open a deeplink or not.
     */
    private D360UrlDelegate mUrlDelegate;

    /**
     * Context used to send the Intent that will open the url.
     */
    private final Context mContext;

    /**
     * Instantiate an Url Controller.
     *
     * @param context Context used to send the Intent that will open the url.
     */
    public UrlController(Context context) {
        // The context is kept for the controller's lifetime and used for every open.
        mContext = context;
    }

    /**
     * Allow to set the {@link D360UrlDelegate} on which the
     * method {@link D360UrlDelegate#sdkShouldOpenUrl(String)}
     * is going to be executed when calling {@link UrlController#openUrl(String)}.
     *
     * @param urlDelegate {@link D360UrlDelegate} on which the
     *                    method {@link D360UrlDelegate#sdkShouldOpenUrl(String)}
     *                    is going to be executed.
     */
    public void setUrlDelegate(D360UrlDelegate urlDelegate) {
        mUrlDelegate = urlDelegate;
    }

    /**
     * Open an Url, using the "UrlDelegate" method. If there is no "UrlDelegate",
     * we assume the URL is safe to open.
     *
     * @param url The Url to open.
     */
    public void openUrl(String url) {
        // A delegate that returns false vetoes the open; without a delegate every URL is opened.
        if (mUrlDelegate != null && ! mUrlDelegate.sdkShouldOpenUrl(url)) {
            D360Logger.w(
                    "[" + LOG_PREFIX + "#openUrl()] The SDK doesn't open the URL: " + url
            );

        } else {
            D360Logger.i(
                    "[" + LOG_PREFIX + "#openUrl()] The SDK opens the URL: " + url
            );

            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from a non-Activity context without it throws.
            openUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Only ActivityNotFoundException is caught; the URL is not checked before parsing, so
            // any other failure from startActivity propagates to the caller.
            try {
                mContext.startActivity(openUrlIntent);

            }
            // An exception can be generated if there is no app installed
            // that can handle a specific url scheme, or pattern.
            // The case for example of non http(s) urls.
            catch (ActivityNotFoundException e) {
                D360Logger.e(
                        "[" + LOG_PREFIX + "#openUrl()] Couldn't open URL: " + e.getMessage()
                );
            }
        }
    }

}
