/*
 * Lets the app register a URL delegate with the UrlController and report opened deep links through
 * the EventsController, both fetched from SdkCore by service name. Before initialization each call
 * only logs an error.
 */
package com.zenleren.sdk;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.services.openurl.UrlController;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

public class D360UrlService {

    private final String LOG_PREFIX = "D360UrlService";

    public void setUrlDelegate(D360UrlDelegate urlDelegate) {
        if (SdkCore.getInstance().isInitialized()) {
            final UrlController urlController = (UrlController) SdkCore.getInstance().getService("UrlController");
            urlController.setUrlDelegate(urlDelegate);
        }
        else {
            D360Logger.e("[D360UrlService#setUrlDelegate()] Couldn't setUrlDelegate before SDK initialisation.");
        }
    }

    public void reportDeepLinkOpened(String reportedUrl) {
        if (SdkCore.getInstance().isInitialized()) {
            final HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("url", reportedUrl);
            final EventsController eventsController = (EventsController) SdkCore.getInstance().getService("EventsController");
            // The URL is wrapped in a one-entry map and sent as an internal event named
            // d360_deeplink_opened, built first and then logged, rather than through the
            // custom-event path that D360EventService uses.
            final Event event = eventsController.buildInternalEvent("d360_deeplink_opened", parameters);
            eventsController.logInternalEvent(event);
        }
        else {
            D360Logger.e("[D360UrlService#reportDeepLinkOpened()] Can't call reportDeepLinkOpened() before SDK initialization");
        }

    }
}
