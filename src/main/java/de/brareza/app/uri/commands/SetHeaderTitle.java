/*
 * Command that copies the URI's "title" query parameter into the activity's header title when
 * execute runs.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class SetHeaderTitle extends UriSchemeCommand {

    public static final String TAG = SetHeaderTitle.class.getSimpleName();
    private static final String QUERY_KEY_TITLE = "title";

    public SetHeaderTitle(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        AppLog.d(TAG, "execute SetHeaderTitle command");
        // getQueryParameter returns null if the URI has no "title" parameter; the value goes to
        // setTitle as is.
        String title = this.uri.getQueryParameter(QUERY_KEY_TITLE);
        this.lottoActivity.setTitle(title);
    }
}
