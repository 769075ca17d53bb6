/*
 * Maps an overlay type to its view controller and its preload loader. Only HTML is supported; any
 * other type, null included, gives null, which callers treat as failure.
 */
package com.zenleren.sdk.network.d360.overlay;

import android.content.Context;

import com.zenleren.sdk.network.d360.overlay.html.HtmlOverlayClient;
import com.zenleren.sdk.network.d360.overlay.html.HtmlOverlayViewController;
import com.zenleren.sdk.network.d360.overlay.models.Overlay;

class OverlayFactory {

    static OverlayViewController getViewController(Overlay.Type overlayType) {
        OverlayViewController viewController = null;

        if (Overlay.Type.HTML == overlayType) {
            // A new instance is made on each call, so nothing is shared between overlays.
            viewController = new HtmlOverlayViewController();
        }
        return viewController;
    }

    static OverlayDefinitionLoader getDefinitionLoader(Context mContext, Overlay.Type overlayType) {
        OverlayDefinitionLoader definitionLoader = null;

        if (Overlay.Type.HTML == overlayType) {
            definitionLoader = new HtmlOverlayClient(mContext);
        }
        return definitionLoader;
    }
}
