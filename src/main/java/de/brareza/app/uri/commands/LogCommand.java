/*
 * Writes the URI's text query parameter to the debug log under this class's tag; if the URI has no
 * text parameter, null is passed to AppLog.d.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class LogCommand extends UriSchemeCommand {
    private static final String QUERY_KEY_TEXT = "text";
    private static final String TAG = LogCommand.class.getSimpleName();

    public LogCommand(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        String text = uri.getQueryParameter(QUERY_KEY_TEXT);
        AppLog.d(TAG, text);
    }
}
