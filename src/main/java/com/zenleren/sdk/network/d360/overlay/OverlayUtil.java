/*
 * Checks an overlay before use: it needs a type and, for HTML, a definition whose URL is
 * non-empty, accepted by java.net.URL and fully matched by Android's web URL pattern. Any other
 * type is invalid. Failures are logged and reported as false, not thrown.
 */
package com.zenleren.sdk.network.d360.overlay;

import android.util.Patterns;

import com.zenleren.sdk.network.d360.overlay.models.Overlay;
import com.zenleren.sdk.network.d360.overlay.models.OverlayDefinitionHtml;
import com.zenleren.sdk.utils.D360Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class OverlayUtil {


    private static final String LOG_TAG = "OverlayValidator";

    public static boolean isValidOverlay(Overlay overlay) {
        return overlay != null
                && overlay.getType() != null
                && isValidOverlayDefinition(overlay);
    }

    private static boolean isValidOverlayDefinition(Overlay overlay) {
        boolean isOverlayDefinitionValid = false;
        Overlay.Type overlayType = overlay.getType();
        if (Overlay.Type.HTML == overlayType) {
            // The cast assumes an HTML overlay always carries an OverlayDefinitionHtml; any other
            // definition class throws ClassCastException.
            OverlayDefinitionHtml overlayDefinitionHtml = (OverlayDefinitionHtml) overlay.getDefinition();
            if (overlayDefinitionHtml != null) {
                String url = overlayDefinitionHtml.getUrl();
                isOverlayDefinitionValid = isUrlValid(url);
            }
        }
        return isOverlayDefinitionValid;
    }

    private static boolean isUrlValid(String url) {
        boolean isUrlValid = false;
        if (url != null && !url.isEmpty()) {
            try {
                // The URL object is built only so that a string with no known protocol throws
                // MalformedURLException.
                new URL(url);
                // matches() requires the whole string to fit the pattern, so a URL followed by
                // extra text is rejected.
                boolean isMatching = Patterns.WEB_URL.matcher(url).matches();

                if (isMatching) {
                    isUrlValid = true;
                } else {
                    D360Logger.e("[" + LOG_TAG + "#isUrlValid()] Invalid URL received.");
                }
            } catch (MalformedURLException e) {
                D360Logger.e("[" + LOG_TAG + "#isUrlValid()] Invalid URL received. Message: " + e.getMessage());
            }
        } else {
            D360Logger.e("[" + LOG_TAG + "#isUrlValid()] No URL received.");
        }

        return isUrlValid;
    }
}
