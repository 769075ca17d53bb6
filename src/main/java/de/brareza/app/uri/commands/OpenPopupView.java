/*
 * Replaces the screen-opening flow of OpenViewCommand with an Android share sheet. execute builds
 * an ACTION_SEND plain-text intent with a subject and a share text, then shows it in a chooser.
 */
package de.brareza.app.uri.commands;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.utilities.log.AppLog;

public class OpenPopupView extends OpenViewCommand {

    public OpenPopupView(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        // Without an activity nothing happens, because both the resources and startActivity come
        // from it.
        if (lottoActivity != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, lottoActivity.getResources().getString(R.string.share_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
            sendIntent.setType("text/plain");
            lottoActivity.startActivity(Intent.createChooser(sendIntent, lottoActivity.getResources().getText(R.string.share_screen_label)));
        }
    }

    @Override
    protected Bundle decodeDataForNativeScreen() {
        return null;
    }

    @Override
    protected Bundle decodeDataForWebScreen() {
        AppLog.e(getClass().getSimpleName(), "Cannot decode web data for native view!");
        throw new UnsupportedOperationException("Cannot decode web data for native view!");
    }

    @Override
    protected String getScreenNameFromUri() {
        return null;
    }

    private String getShareText() {
        String shareText;
        // The isLiteVersion boolean resource picks the text: lite builds fill a store-link
        // template with the lite package id, and other builds use a fixed website-link string.
        if (lottoActivity.getResources().getBoolean(R.bool.isLiteVersion)) {
            shareText = String.format(lottoActivity.getResources().getString(R.string.share_text_playstore_link), "de.brareza.kiosk.app.lite");
        } else {
            shareText = lottoActivity.getResources().getString(R.string.share_text_website_link);
        }
        return shareText;
    }
}
