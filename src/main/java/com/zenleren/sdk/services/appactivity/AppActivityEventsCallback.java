/*
 * Turns app open and close transitions into internal events. Each open logs a "d360_app_open"
 * event whose "cold_start" property is true only on the first open. Each close logs
 * "d360_app_close" and then asks the same EventsController to flush all events.
 */
package com.zenleren.sdk.services.appactivity;

import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

public class AppActivityEventsCallback implements AppStateCallback {
    private final EventsController mEventsController;
    private boolean mIsColdStart;
    private static final String LOG_PREFIX = "AppActivityEventsCallback";

    public AppActivityEventsCallback(EventsController eventsController) {
        mEventsController = eventsController;
        mIsColdStart = true;
    }

    @Override
    public void onAppOpened() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("cold_start", isColdStart());
        Event event = mEventsController.buildInternalEvent("d360_app_open", properties);
        mEventsController.logInternalEvent(event);
        D360Logger.d("[AppActivityEventsCallback#onAppOpened()] the app is open!");
    }

    @Override
    public void onAppClosed() {
        Event event = mEventsController.buildInternalEvent("d360_app_close", null);
        mEventsController.logInternalEvent(event);
        D360Logger.d("[AppActivityEventsCallback#onAppClosed()] the app is close!");
        // The flush comes after the close event is handed to the controller, so that event has
        // been logged before the flush is requested.
        mEventsController.flushAllEvents();
    }

    /**
     * Reads and clears the flag in one step, so the first call returns true and every later call
     * on this instance returns false.
     */
    private boolean isColdStart() {
        boolean isColdStart = mIsColdStart;
        if (mIsColdStart) {
            mIsColdStart = false;
        }
        return isColdStart;
    }
}
