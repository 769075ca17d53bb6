/*
 * Sets the base URL kept in Lotto24Constants to the URI's url parameter when the command runs; a
 * missing parameter passes null to setBaseUrl.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.constants.Lotto24Constants;

public class SetBaseUrlCommand extends UriSchemeCommand {
    public static final String TAG = SetBaseUrlCommand.class.getSimpleName();
    private static final String QUERY_KEY = "url";

    public SetBaseUrlCommand(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        Lotto24Constants.setBaseUrl(uri.getQueryParameter(QUERY_KEY));
    }
}
