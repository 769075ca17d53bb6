package com.zenleren.sdk.network.d360.overlay.html;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.utils.D360Logger;

/**
 * This class is a custom {@link android.webkit.WebViewClient} and handles all the scheme that an overlay may contain.
 */

public class OverlayWebViewClient extends WebViewClient {

    /**
     * Handles the links an overlay page follows: d360 close and action links are acted on, and no
     * other URL is ever loaded.
     */
    private final String LOG_PREFIX = "OverlayWebViewClient";

    private final Overlay mOverlay;
    private final HtmlOverlayViewController mHtmlOverlayViewController;
    private final ProgressBar mSpinner;

    /**
     * Constructor which will stored the parameters as a class member.
     *
     * @param overlay                   The object {@link com.zenleren.sdk.network.d360.overlay.models.Overlay} which WebView belongs to.
     * @param htmlOverlayViewController An object {@link HtmlOverlayViewController}
     */
    public OverlayWebViewClient(Overlay overlay, HtmlOverlayViewController htmlOverlayViewController, ProgressBar spinner) {
        this.mOverlay = overlay;
        this.mHtmlOverlayViewController = htmlOverlayViewController;
        this.mSpinner = spinner;
    }

    /**
     * Method which the WebViewClient will invoke every time the web view is about to go to another URL, so only necessary to handle the scheme here.
     *
     * @param webView The web view making the call.
     * @param url     The Url of the page.
     * @return true to not load the page.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // parseUrl returns null only when the url is null.
        Scheme scheme = SchemeParser.parseUrl(url);

        if (scheme != null && scheme.isDialog()) {

            if (scheme.getCommandType() == Scheme.CommandType.CLOSE) {
                // Close the overlay
                mHtmlOverlayViewController.closeOverlay(mOverlay);
            } else if (scheme.getCommandType() == Scheme.CommandType.ACTION) {
                // The click is reported before the action is handed on, whether or not the action
                // could be parsed.
                mHtmlOverlayViewController.onOverlayClicked(mOverlay);

                if (scheme.getAction() != null) {
                    // Action from scheme successfully de-serialized
                    mHtmlOverlayViewController.onActionReceived(scheme.getAction().toString());
                } else {
                    // De-serializing error triggered when trying to get the action object from the scheme, add the tracking payload to the action.
                    Action action = new Action().setTrackingPayload(mOverlay.getTrackingPayload());
                    mHtmlOverlayViewController.onActionFailed(action);
                }

            } else if (scheme.getCommandType() == Scheme.CommandType.UNKNOWN) {
                D360Logger.w("[" + LOG_PREFIX + "#shouldOverrideUrlLoading()] " +
                        "Scheme is 360 Dialog's but the Command Type is UNKNOWN");
            }

        } else {
            D360Logger.w("[" + LOG_PREFIX + "#shouldOverrideUrlLoading()] Scheme is not 360 Dialog's " + url);
        }

        // Returning true for every URL means the WebView never follows a link by itself, whether
        // or not it is a d360 one.
        return true;
    }

    /**
     * The page has finished to load.
     *
     * @param view The web view making the call
     * @param url  The url of the page
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The spinner is hidden and the page shown on both finish and error, so a failed load
        // never leaves the spinner running.
        mSpinner.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        D360Logger.d("[" + LOG_PREFIX + "#onPageFinished] Overlay is displayed.");
    }

    /**
     * An error has been spotted and the message is reported to parent.
     *
     * @param view    The web view making the call
     * @param request The request with errors
     * @param error   The error object
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mSpinner.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

        String errorMessage;
        // Below API level M the description getter is not used, so the error object's toString()
        // is logged instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorMessage = "[" + LOG_PREFIX + "#onReceivedError()] " + error.getDescription().toString();
        } else {
            errorMessage = "[" + LOG_PREFIX + "#onReceivedError()] " + error.toString();
        }

        mHtmlOverlayViewController.onOverlayError(mOverlay, errorMessage);
    }
}
