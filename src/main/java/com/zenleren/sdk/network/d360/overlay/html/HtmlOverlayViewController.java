package com.zenleren.sdk.network.d360.overlay.html;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenleren.sdk.R;
import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.d360.D360TrackingNetwork;
import com.zenleren.sdk.network.d360.action.models.Action;
import com.zenleren.sdk.network.d360.overlay.D360OverlayActivity;
import com.zenleren.sdk.network.d360.overlay.OverlayController;
import com.zenleren.sdk.network.d360.overlay.OverlayViewController;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.network.d360.overlay.models.OverlayDefinitionHtml;
import com.zenleren.sdk.utils.D360Logger;

/**
 * Drives one overlay activity: it picks preloaded file or live URL, reports lifecycle events to
 * the OverlayController, and finishes the activity on any load failure.
 */
public class HtmlOverlayViewController implements OverlayViewController {

    private final String LOG_PREFIX = "HtmlOverlayViewCtrl";

    private WebView mWebView;
    private D360OverlayActivity mOverlayActivity;
    private final OverlayController mOverlayController;
    private ProgressBar mSpinner;

    public HtmlOverlayViewController() {
        // Looks up the tracking network through the SDK core at construction, so the SDK must
        // already be set up before this controller is created.
        D360TrackingNetwork network = (D360TrackingNetwork) ((NetworkController) SdkCore.getInstance()
                .getService("NetworkController")).getNetwork("360 Tracking");
        mOverlayController = network.getOverlayController();
    }

    @Override
    public void onOverlayOpened(D360OverlayActivity overlayActivity, Overlay overlay) {

        mOverlayActivity = overlayActivity;

        // The spinner, It will be displayed until the page has finished loading.
        mSpinner = mOverlayActivity.findViewById(R.id.spinner);
        // Shown first so it is visible while the page loads; OverlayWebViewClient hides it when
        // loading finishes or fails.
        mSpinner.setVisibility(View.VISIBLE);

        if (overlay.isFullscreen()) {
            mOverlayActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The definition is used without a null check, so the overlay must have an HTML definition
        // here.
        OverlayDefinitionHtml overlayDef = (OverlayDefinitionHtml) overlay.getDefinition();

        String url = overlayDef.getUrl();
        String overlayId = overlay.getId();

        // The Url and the id are mandatory and cannot be null nor empty to load the html page of the overlay.
        if (url != null && !url.isEmpty() && overlayId != null && !overlayId.isEmpty()) {
            // Get the WebView and add settings.
            mWebView = getWebViewWithSettings(overlay, mOverlayActivity);

            D360Logger.d("[" + LOG_PREFIX + "#onOverlayOpened()] Overlay id: " + overlayId + ", url: " + url);

            // Preloaded overlay vs overlay from Url
            if (overlayDef.isPreload()) {
                // Preloaded overlay
                // Retrieve the file from internal storage
                String filePath = mOverlayController.retrieveFile(overlay.getType(), overlayId);
                // An empty path means no stored file was found, and the overlay is closed with an
                // error.
                if (!filePath.isEmpty()) {
                    // Validate the preloaded overlay data
                    if (mOverlayController.hasValidFile(overlay.getType(), overlayId)) {
                        D360Logger.d("[" + LOG_PREFIX + "#onOverlayOpened()] Load preloaded overlay with id: " + overlayId + ", url: " + url +
                                ", file: " + filePath);

                        loadFile(filePath);
                    } else {
                        String errorMessage = "[" + LOG_PREFIX + "#onOverlayOpened()] Overlay not opened: Couldn't retrieve data from file.";
                        mOverlayController.reportOverlayError(overlay, errorMessage);
                        mOverlayActivity.finish();
                    }
                } else {
                    String errorMessage = "[" + LOG_PREFIX + "#onOverlayOpened()] Overlay not opened: Couldn't retrieve data from file.";
                    mOverlayController.reportOverlayError(overlay, errorMessage);
                    mOverlayActivity.finish();
                }
            } else {
                // Load Url
                D360Logger.d("[" + LOG_PREFIX + "#onOverlayOpened()] Load overlay with id: " + overlayId + ", url: " + url);

                loadUrl(url);
            }

        } else {
            String errorMessage = "[" + LOG_PREFIX + "#onOverlayOpened()] Overlay not opened: the overlay object has no Url or no Id.";
            mOverlayController.reportOverlayError(overlay, errorMessage);
            mOverlayActivity.finish();
        }

        // These two calls run on every path, including after an error report and finish(), so an
        // overlay that failed to load is still reported as opened.
        mOverlayController.onOverlayOpened();
        mOverlayController.reportOverlayOpened(overlay);

    }

    /**
     * Stopping the load and dropping the reference keeps later page callbacks from reaching a
     * WebView that is being closed.
     */
    @Override
    public void onOverlayClosed(D360OverlayActivity overlayActivity, Overlay overlay) {
        if (mWebView != null) {
            // Interrupt the overlay
            mWebView.stopLoading();
            mWebView = null;
        }

        // If there is a file from a preloaded overlay.
        if (overlay.getDefinition() != null && overlay.getDefinition().isPreload()) {
            // Then delete it!
            mOverlayController.deleteData(overlay.getType(), overlay.getId());
        }

        mOverlayController.onOverlayClosed();
    }

    @Override
    public void onOverlayBackPressed(Overlay overlay) {
        mOverlayController.reportOverlayClosed(overlay);
    }

    @Override
    public void onOverlayClicked(Overlay overlay) {
        mOverlayController.reportOverlayCLicked(overlay);
    }

    @Override
    public void onOverlayError(Overlay overlay, String errorMessage) {
        mOverlayController.reportOverlayError(overlay, errorMessage);
    }

    /**
     * Closes the overlay presented and notifies the mOverlayController that the overlay to be closed.
     *
     * @param overlay the overlay to be closed.
     */
    public void closeOverlay(Overlay overlay) {
        // The activity is finished before the close is reported.
        mOverlayActivity.finish();
        mOverlayController.reportOverlayClosed(overlay);
    }

    public void onActionReceived(String actionJSON) {
        mOverlayController.onActionReceived(actionJSON);
    }

    public void onActionFailed(Action action) {
        mOverlayController.onActionFailed(action);
    }

    /**
     * Get a WebView and add settings to it. Then, returns it.
     *
     * @param overlay The object {@link com.zenleren.sdk.network.d360.overlay.models.Overlay}
     * @return A WebView object
     */
    private WebView getWebViewWithSettings(Overlay overlay, D360OverlayActivity overlayActivity) {

        // Get the web view and add a custom WebViewClient which will help us manage the Scheme if they intend to close or click the button
        WebView overlayWebView = overlayActivity.findViewById(R.id.overlayWebview);
        // The client keeps the spinner, so mSpinner has to be set before this method is called.
        OverlayWebViewClient overlayWebViewClient = new OverlayWebViewClient(overlay, this, mSpinner);
        overlayWebView.setWebViewClient(overlayWebViewClient);

        // Add web view settings which allows to execute JavaScript and local storage
        WebSettings webSettings = overlayWebView.getSettings();
        // JavaScript and DOM storage are enabled so overlay pages can run scripts and keep local
        // storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // To fit the viewport size of a normal web browser
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        return overlayWebView;
    }

    /**
     * Loads the data from a file.
     *
     * @param file The file path which holds the data.
     */
    private void loadFile(String file) {
        mWebView.loadUrl(file);
    }

    /**
     * Loads the page from a Url.
     *
     * @param url The url of the page.
     */
    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

}
