/*
 * Opens a native screen named by the URI's name parameter and passes screen_mode_extra along when
 * the URI has it. OpenViewCommand drives the flow; this class supplies only the screen name and
 * the data Bundle.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class OpenNativeView extends OpenViewCommand {
    private static final String TAG = OpenNativeView.class.getSimpleName();
    public static final String QUERY_KEY = "name";

    public OpenNativeView(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    protected Bundle decodeDataForNativeScreen() {
        Bundle data = new Bundle();
        if (uriHasEncodedScreenMode()) {
            data.putString("screen_mode_extra", uri.getQueryParameter("screen_mode_extra"));
        }
        return data;
    }

    @Override
    protected Bundle decodeDataForWebScreen() {
        AppLog.e(TAG, "Cannot decode web data for native view!");
        // A native-view command cannot build data for a web screen, so a name that resolves to a
        // WEB screen ends in this exception.
        throw new UnsupportedOperationException("Cannot decode web data for native view!");
    }

    @Override
    protected String getScreenNameFromUri() {
        String screenName = uri.getQueryParameter(QUERY_KEY);
        AppLog.d(TAG, "Screen name from Uri is: " + screenName);
        return screenName;
    }
}
