package com.zenleren.sdk.network.d360.overlay.html;

import android.net.Uri;

import com.zenleren.sdk.network.d360.action.models.Action;

/**
 * This class is meant to receive the schemes which may be triggered from the webview to close or perform an action.
 * There is a problem when the payload has some special characters such as '/' and '?' and that makes the {@link android.net.Uri} knows that these characters
 * are not part of the scheme syntax, so, it gets encoded when the web view is about to go to another url.
 * DO NOT pass the {@link android.net.Uri} object as the url to perform the scheme instead pass 'Uri.toString()' which weren't decoded.
 * The relevant connection between the scheme and the action is parsed here to make sense and be encapsulated correctly.
 */

public class Scheme {

    /**
     * Holds the result of parsing one WebView URL: whether it uses the d360 scheme, which command
     * its host names, and, for action links, the parsed action.
     */
    private String mUrl;
    private Action mAction;
    private boolean mIsDialog;
    private CommandType mCommandType;

    /**
     * Constructor which will stored the url parameter as a class member and set the dialog's type.
     * @param url The Url of the page
     */
    public Scheme(String url) {
        this.mUrl = url;
        // isDialog is worked out once here from the raw url and does not change afterward.
        setIsDialog(this.mUrl);
    }

    public String getUrl() {
        return mUrl;
    }

    public Action getAction() {
        return mAction;
    }

    public Scheme setAction(Action action) {
        this.mAction = action;
        return this;
    }

    public CommandType getCommandType() {
        return mCommandType;
    }

    public Scheme setCommandType(CommandType commandType) {
        this.mCommandType = commandType;
        return this;
    }

    public boolean isDialog() {
        return mIsDialog;
    }

    /**
     * Whether the scheme is or not a 360 Dialog's type of scheme.
     * @param url The scheme's Url
     */
    private void setIsDialog(String url) {
        mIsDialog = false;

        Uri uri = Uri.parse(url);

        if (uri != null && uri.getScheme() != null) {
            mIsDialog = "d360".contentEquals(uri.getScheme());
        }
    }

    public enum CommandType {
        ACTION,
        CLOSE,
        UNKNOWN
    }
}
