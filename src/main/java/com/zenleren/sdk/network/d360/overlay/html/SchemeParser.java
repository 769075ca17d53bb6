package com.zenleren.sdk.network.d360.overlay.html;

import android.net.Uri;

import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.utils.D360Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Static helper which takes an Url and tries to parse the scheme's params into a Scheme object to perform the close or action purpose.
 * DO NOT pass the {@link android.net.Uri} object as the url instead pass 'Uri.toString()' which weren't decoded.
 */

class SchemeParser {

    private static final String LOG_PREFIX = "SchemeParser";

    /**
     * Parses the {@param url} and inserts the scheme params into a {@link Scheme}.
     * @param url The url which contains the scheme.
     * @return The object {@link Scheme}.
     */
    static Scheme parseUrl(String url) {
        // Stays null only for a null url; any other url gives a Scheme, even when its command is
        // UNKNOWN.
        Scheme scheme = null;

        if (url != null) {
            scheme = new Scheme(url);

            Uri uri = Uri.parse(url);
            D360Logger.d("[" + LOG_PREFIX + "#parseUrl()] url: " + uri);

            Scheme.CommandType commandType = getCommandType(uri);
            scheme.setCommandType(commandType);

            // Only action links are searched for a payload; close and unknown links keep a null
            // action.
            if (commandType == Scheme.CommandType.ACTION) {
                Action action = getAction(uri);
                if (action != null) {
                    // The origin is set on every action parsed from an overlay link.
                    action.setOrigin("origin overlay");
                    scheme.setAction(action);
                }
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#parseUrl()] Error: Url is null.");
        }

        return scheme;
    }

    /**
     * Whether the host of the Url is 'close' or 'action'.
     * @param uri The url object whose host will be checked.
     * @return {@link Scheme.CommandType#CLOSE} or {@link Scheme.CommandType#ACTION} or {@link Scheme.CommandType#UNKNOWN}
     */
    private static Scheme.CommandType getCommandType(Uri uri) {
        Scheme.CommandType commandType = Scheme.CommandType.UNKNOWN;

        if (uri != null && uri.getHost() != null) {
            // The match is exact and case-sensitive, so "Action" or "close/" gives UNKNOWN.
            if (uri.getHost().contentEquals("action")) {
                commandType = Scheme.CommandType.ACTION;
            } else if (uri.getHost().contentEquals("close")) {
                commandType = Scheme.CommandType.CLOSE;
            }
        }

        return commandType;
    }

    /**
     * Tries to build the {@link Action} object from a url which will be looking for the query parameter actionJSON. If the parameter doesn't exist then it returns null
     * @param uri The url which contains the action parameter.
     * @return An object {@link Action} containing the action or null.
     */
    private static Action getAction(Uri uri) {
        Action action = null;
        // getQueryParameter already decodes the value once, and the extra decode below removes a
        // second layer of encoding, e.g. "%252F" becomes "%2F" and then "/".
        String action_string = uri.getQueryParameter("actionJSON");
        if (action_string != null) {
            try {
                try {
                    // Literal plus signs are kept; a value that cannot be decoded again is kept as is.
                    action_string = URLDecoder.decode(action_string.replace("+", "%2B"), "UTF-8");
                } catch (IllegalArgumentException e) {
                    D360Logger.e("[" + LOG_PREFIX + "#getAction()] Message: " + e.getMessage());
                }

                if (action_string != null) {
                    // Action.fromString may still return null for text that is not valid action
                    // JSON, which the caller reports as a failed action.
                    action = Action.fromString(action_string);
                }

            } catch (UnsupportedEncodingException e) {
                D360Logger.e("[" + LOG_PREFIX + "#getAction()] Message: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#getAction()] The query parameter 'actionJSON' wasn't found");
        }
        return action;
    }
}
