package com.zenleren.sdk.network.d360.overlay;

import com.zenleren.sdk.network.d360.overlay.models.Overlay;

/**
 * Callbacks from D360OverlayActivity. The activity calls onOverlayClosed from onDestroy, so it
 * follows every open, error or back press once a controller exists.
 */
public interface OverlayViewController {
    /**
     * Fires when an Overlay is opened successfully
     */
    public void onOverlayOpened(D360OverlayActivity context, Overlay overlay);

    /**
     * Fires when the back button is pressed
     */
    public void onOverlayBackPressed(Overlay overlay);

    /**
     * Fires when an Overlay is interacted
     */
    public void onOverlayClicked(Overlay overlay);

    /**
     * Fires when errors are detected during the process
     */
    public void onOverlayError(Overlay overlay, String message);

    /**
     * Fires when Overlay is closed successfully
     */
    public void onOverlayClosed(D360OverlayActivity context, Overlay overlay);

}
