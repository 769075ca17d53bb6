/*
 * Fetches an overlay's content ahead of display; non-empty result data counts as success.
 */
package com.zenleren.sdk.network.d360.overlay;

import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.network.d360.overlay.models.OverlayPreloadDataResult;

public interface OverlayDefinitionLoader {
    OverlayPreloadDataResult preloadOverlay(Overlay overlay);
}
