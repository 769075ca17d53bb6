/*
 * Command that reads the URI's "title" query parameter and shows it as the activity's subtitle
 * when execute runs.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class SetHeaderSubTitle extends UriSchemeCommand {

    public static final String TAG = SetHeaderSubTitle.class.getSimpleName();
    private static final String QUERY_KEY_SUB_TITLE = "title";

    public SetHeaderSubTitle(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        AppLog.d(TAG, "execute SetHeaderSubTitle command");
        // The key is "title", the same key SetHeaderTitle reads; getQueryParameter returns null
        // when the parameter is absent, and that null is passed on unchanged.
        String subTitle = this.uri.getQueryParameter(QUERY_KEY_SUB_TITLE);
        this.lottoActivity.setSubtitle(subTitle);
    }
}
