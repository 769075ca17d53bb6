/*
 * Ends the hosting LottoActivity when the command runs: it writes a debug log line and then calls
 * finish on the activity.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class CloseCommand extends UriSchemeCommand {
    private static final String TAG = CloseCommand.class.getSimpleName();

    public CloseCommand(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        AppLog.d(TAG, "Close command");
        lottoActivity.finish();
    }
}
