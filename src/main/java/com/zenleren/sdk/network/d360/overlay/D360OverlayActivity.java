/*
 * Hosts one overlay on screen: it takes the tracking network's overlay controller when built,
 * decodes the overlay from its launch intent, picks a view controller for the overlay's type and
 * passes lifecycle events to it. Preloaded overlays open only if their stored file is readable and
 * non-empty; other overlays open directly and the view controller loads them from the remote host.
 * If the overlay, its view controller or the overlay controller is missing, the activity logs an
 * error and finishes.
 */
package com.zenleren.sdk.network.d360.overlay;

import android.app.Activity;
import android.os.Bundle;

import com.zenleren.sdk.R;
import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.d360.D360TrackingNetwork;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.utils.D360Logger;

public class D360OverlayActivity extends Activity {

    private final String LOG_PREFIX = "D360OverlayActivity";
    private final OverlayController mOverlayController;
    private OverlayViewController mOverlayViewController;
    private Overlay mOverlay;

    public D360OverlayActivity() {
        // Each cast and lookup here has no null check, so the SDK core and its "360 Tracking"
        // network must be set up before Android creates this activity.
        D360TrackingNetwork trackingNetwork = (D360TrackingNetwork) ((NetworkController) SdkCore.getInstance()
                .getService("NetworkController"))
                .getNetwork("360 Tracking");
        mOverlayController = trackingNetwork.getOverlayController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d360_overlay);
        setupViewController();
        // setupViewController leaves the view controller null when no overlay was decoded or its
        // type has no view controller, and this check stops all further work in that case.
        if (mOverlayViewController != null && mOverlayController != null) {
            // isPreloadOverlay counts an overlay with no definition as not preloaded, so such an
            // overlay takes the remote loading path.
            if (mOverlayController.isPreloadOverlay(mOverlay)) {
                handlePreloadOverlay();
            } else {
                handleLoadingOverlay();
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#onCreate()] Error: no OverlayViewController found");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOverlayViewController != null) {
            // This also runs after finish() on the error paths, so the view controller gets a
            // close event only if one was created.
            mOverlayViewController.onOverlayClosed(this, mOverlay);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity first; the view controller is told about the
        // back press afterwards.
        super.onBackPressed();
        if (mOverlayViewController != null) {
            mOverlayViewController.onOverlayBackPressed(mOverlay);
        }
    }

    private void setupViewController() {
        // Returns null when the extra is missing or its JSON can't be parsed.
        mOverlay = mOverlayController.getOverlayFromIntent(getIntent());
        if (mOverlay != null) {
            mOverlayViewController = OverlayFactory.getViewController(mOverlay.getType());
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#setupViewController()] Error: no Overlay found");
            finish();
        }
    }

    private void handlePreloadOverlay() {
        // This is also false when the id resolves outside the overlay directory, because
        // hasValidFile turns that exception into false.
        if (mOverlayController.hasValidFile(mOverlay.getType(), mOverlay.getId())) {
            D360Logger.i("[" + LOG_PREFIX + "#handlePreloadOverlay()] Opening pre-loaded overlay");
            mOverlayViewController.onOverlayOpened(this, mOverlay);
        } else {
            String errorMessage = "[" + LOG_PREFIX + "#handlePreloadOverlay()] Error: no valid File found of pre-loaded overlay";
            D360Logger.e(errorMessage);
            // The error is passed to the view controller before finishing, so it can report the
            // failure.
            mOverlayViewController.onOverlayError(mOverlay, errorMessage);
            finish();
        }
    }

    private void handleLoadingOverlay() {
        D360Logger.i("[" + LOG_PREFIX + "#handleLoadingOverlay()] Loading the overlay from remote host");
        mOverlayViewController.onOverlayOpened(this, mOverlay);
    }
}
