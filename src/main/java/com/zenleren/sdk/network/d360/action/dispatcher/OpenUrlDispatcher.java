/*
 * Handles an action that opens a URL. validate reads the URL and origin from the action and
 * accepts them only when the URL is present, the origin is a notification or an overlay, and the
 * app is in the foreground; any rejection is reported. execute passes the URL to the UrlController
 * and reports the action as executed, or as ignored when no URL could be read. Both methods fill
 * the cached fields lazily through extractActionValues, so either may be called first.
 */
package com.zenleren.sdk.network.d360.action.dispatcher;

import android.net.Uri;

import com.zenleren.sdk.network.d360.action.AbstractActionDispatcher;
import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.action.models.ActionChannel;
import com.zenleren.sdk.network.d360.action.models.ApplicationContext;
import com.zenleren.sdk.services.openurl.UrlController;
import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlDispatcher extends AbstractActionDispatcher {

    private static final String LOG_PREFIX = "OpenUrlDispatcher";

    public static final String NAME = "openURL";

    private final UrlController mUrlController;
    /**
     * Values cached from the action; each stays null when the payload lacks it or fails to parse.
     */
    private String mUrl;
    private String mActionOrigin;

    public OpenUrlDispatcher(UrlController urlController) {
        mUrlController = urlController;
    }

    @Override
    public void execute() {
        if (mUrl == null) {
            extractActionValues();
        }
        if (mUrl != null) {
            mUrlController.openUrl(mUrl);
            getActionReporter().onActionExecuted(getAction());
        } else {
            getActionReporter().onActionIgnored(getAction());
        }
    }

    @Override
    public boolean validate(ApplicationContext applicationContext, ActionChannel actionChannel) {
        // If either value is missing, both are read again from the action.
        if (mUrl == null || mActionOrigin == null) {
            extractActionValues();
        }
        boolean valid = true;

        // Check given Uri is not empty and is valid
        if (mUrl == null || mUrl.isEmpty() || mUrl.contentEquals("null") || Uri.parse(mUrl) == null) {
            valid = false;
        }
        // Check origin
        if (valid
                && mActionOrigin != null
                && (mActionOrigin.contentEquals(Action.ACTION_ORIGIN_NOTIFICATION)
                    || mActionOrigin.contentEquals(Action.ACTION_ORIGIN_OVERLAY))) {
            valid = true;
        } else {
            valid = false;
        }
        // Check application state
        boolean isAppForeground = applicationContext.getApplicationState() == ApplicationContext.ApplicationState.FOREGROUND;
        if (!valid || !isAppForeground) {
            valid = false;
        }
        // Report the invalid action if needed
        if (!valid && getActionReporter() != null) {
            getActionReporter().onActionInvalid(getAction());
        }
        return valid;
    }

    private void extractActionValues() {
        if (getAction() != null && getAction().getPayload() != null) {
            mActionOrigin = getAction().getOrigin();
            if (mActionOrigin == null) {
                D360Logger.w("[OpenUrlDispatcher#extractActionValues()] The Action's origin is null, it won't be validated.");
            }
            try {
                JSONObject jsonPayload = new JSONObject(getAction().getPayload());
                // Only the "u" key is read; for example, a payload of {"u":"x"} sets mUrl to "x",
                // while a payload without "u" leaves it null.
                if (jsonPayload.length() > 0 && jsonPayload.has("u")) {
                    mUrl = jsonPayload.optString("u");
                }
            } catch (JSONException e) {
                D360Logger.e("[OpenUrlDispatcher#extractActionValues()] Invalid JSON payload received. Message: " + e.getMessage());
            }
        }
    }
}
