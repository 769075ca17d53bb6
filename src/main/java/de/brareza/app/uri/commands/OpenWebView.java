/*
 * Opens a web screen addressed by the URI's content parameter. The part before any "?" names the
 * screen. The full value, with params.url appended when present, goes into the data Bundle under
 * extra.url for the web view.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class OpenWebView extends OpenViewCommand {
    private static final String TAG = OpenWebView.class.getSimpleName();
    public static final String QUERY_KEY = "content";
    public static final String URL_EXTRA = "extra.url";
    public static final String URL_EXTRA_PARAMS = "params.url";

    public OpenWebView(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    protected Bundle decodeDataForNativeScreen() {
        AppLog.e(TAG, "Cannot decode native data for web view!");
        throw new UnsupportedOperationException("Cannot decode native data for web view!");
    }

    @Override
    protected Bundle decodeDataForWebScreen() {
        Bundle data = new Bundle();
        // content must be present: a null value makes the StringBuilder constructor throw
        // NullPointerException.
        final  StringBuilder builderUrl = new StringBuilder(uri.getQueryParameter(QUERY_KEY));
        // params.url is appended as raw text, so content "page" with params.url "?a=1" gives
        // "page?a=1".
        if(null != uri.getQueryParameter(URL_EXTRA_PARAMS)){
            builderUrl.append(uri.getQueryParameter(URL_EXTRA_PARAMS));
        }
        AppLog.d(TAG, "URL for WebView is: " + builderUrl.toString());
        data.putString(URL_EXTRA, builderUrl.toString());

        if (uriHasEncodedScreenMode()) {
            data.putString("screen_mode_extra", uri.getQueryParameter("screen_mode_extra"));
        }

        return data;
    }

    @Override
    protected String getScreenNameFromUri() {
        String screenNameFull = uri.getQueryParameter(QUERY_KEY);
        AppLog.d(TAG, "Full Screen name from Uri is: " + screenNameFull);

        // Cuts at the first "?", so "results?draw=1" names the screen "results", and a value
        // without "?" is returned whole.
        int paramSeparatorIndex = screenNameFull.indexOf("?");
        String result;
        if (paramSeparatorIndex < 0) {
            result = screenNameFull;
        } else {
            result = screenNameFull.substring(0, paramSeparatorIndex);
        }
        AppLog.d(TAG, "Screen name: " + result);
        return result;
    }
}
