/*
 * Turns incoming custom-scheme URIs into commands and runs them. handleUri calls
 * createCommandFromUri, which checks the scheme, picks one command class by matching the URI's
 * authority against Lotto24UriAction names, and builds it with the URI, activity and extras. The
 * returned command is then executed at once. A single shared handler instance is created lazily
 * and carries no per-call state.
 */
package de.brareza.app.uri.handlers;

import android.net.Uri;
import android.os.Bundle;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.brareza.app.activities.LottoActivity;
import de.brareza.app.uri.commands.CloseCommand;
import de.brareza.app.uri.commands.LogCommand;
import de.brareza.app.uri.commands.OpenNativeView;
import de.brareza.app.uri.commands.OpenPopupView;
import de.brareza.app.uri.commands.OpenWebView;
import de.brareza.app.uri.commands.SetBaseUrlCommand;
import de.brareza.app.uri.commands.SetBasketBadge;
import de.brareza.app.uri.commands.SetHeaderSubTitle;
import de.brareza.app.uri.commands.SetHeaderTitle;
import de.brareza.app.uri.commands.SetRightNavigationButton;
import de.brareza.app.uri.commands.UriSchemeCommand;
import de.brareza.app.utilities.log.AppLog;

public class Lotto24UriHandler {
    private static final String TAG = Lotto24UriHandler.class.getSimpleName();

    private static final Object lock = new Object();
    private static Lotto24UriHandler instance = null;

    /**
     * Double-checked lazy creation: the second null test inside the lock keeps two racing threads
     * from each building an instance.
     */
    public static Lotto24UriHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Lotto24UriHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null (after logging) when uri or activity is missing, throws UriHandlerException for
     * a foreign scheme, and throws UnsupportedOperationException for an unknown action.
     */
    private static UriSchemeCommand createCommandFromUri(Uri uri, LottoActivity lottoActivity, Bundle extras) throws UriHandlerException {
        UriSchemeCommand result = null;
        if (uri == null || lottoActivity == null) {
            DebugingUtils.e(Lotto24UriHandler.class.getCanonicalName(), "uri or activity are not available");
            return null;
        }

        AppLog.d(TAG, "Creating command from uri:" + uri);
        String scheme = uri.getScheme();
        // Only URIs whose scheme is exactly "de.brareza.app" get past this point; anything else is
        // reported through the checked exception.
        if (!scheme.equals("de.brareza.app")) {
            throw new UriHandlerException("Schema " + scheme + "' is not supported");
        }

        // Each test is an exact string match on the authority, so at most one branch can match and
        // the order of the checks does not change the result.
        if (uriHasAction(uri, Lotto24UriAction.OPEN_NATIVE_POPUP_VIEW)) {
            result = new OpenPopupView(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.OPEN_NATIVE_VIEW)) {
            result = new OpenNativeView(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.OPEN_WEB_VIEW)) {
            result = new OpenWebView(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.SET_BASE_URL)) {
            // This command is built without the activity and extras, so its execute cannot reach
            // them through the base fields.
            result = new SetBaseUrlCommand(uri, null, null);
        } else if (uriHasAction(uri, Lotto24UriAction.SET_HEADER_TITLE)) {
            result = new SetHeaderTitle(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.SET_HEADER_SUBTITLE)) {
            result = new SetHeaderSubTitle(uri, lottoActivity, extras);
        }  else if (uriHasAction(uri, Lotto24UriAction.SET_RIGHT_NAVIGATION_BUTTON)) {
            result = new SetRightNavigationButton(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.LOG)) {
            result = new LogCommand(uri, lottoActivity, extras);
        } else if(uriHasAction(uri, Lotto24UriAction.SET_BASKET_BADGE)) {
            result = new SetBasketBadge(uri, lottoActivity, extras);
        } else if (uriHasAction(uri, Lotto24UriAction.CLOSE)) {
            result = new CloseCommand(uri, lottoActivity, extras);
        }
        else {
            // Unlike the scheme check, this is an unchecked exception, so handleUri does not catch
            // it and it reaches the caller.
            throw new UnsupportedOperationException("Action for uri '" + uri + "' not defined!");
        }
        return result;
    }

    private static boolean uriHasAction(Uri uri, Lotto24UriAction action) {
        String host = uri.getAuthority();
        return host.equals(action.getName());
    }

    private Lotto24UriHandler() {
    }

    /**
     * Only UriHandlerException is logged and swallowed here; a null command (missing uri or
     * activity) is skipped silently.
     */
    public void handleUri(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        try {
            UriSchemeCommand uriSchemeCommand = createCommandFromUri(uri, lottoActivity, extras);
            if (null != uriSchemeCommand) {
                uriSchemeCommand.execute();
            }
        } catch (UriHandlerException uhe) {
            AppLog.e(TAG, "Uri Excepton:", uhe);
        }
    }
}
