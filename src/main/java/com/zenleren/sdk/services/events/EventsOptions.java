package com.zenleren.sdk.services.events;

/**
 * Options shared by EventsController and returned by reference, so changes take effect on the next
 * log call.
 */
public class EventsOptions {
    /**
     * Events tracking is not disabled by default.
     * If this value is set to true, events are not sent.
     * This flag is checked in EventsController.logCustomEvent() and EventsController.logAppCustomEvent().
     */
    private boolean isTrackingDisabled = false;

    /**
     * Defaults to 10; no unit or range check is applied here.
     */
    private int mEventFlushInterval = 10;

    public boolean isTrackingDisabled() {
        return isTrackingDisabled;
    }

    public EventsOptions setTrackingDisabled(boolean trackingDisabled) {
        isTrackingDisabled = trackingDisabled;
        return this;
    }

    public int getEventFlushInterval() {
        return mEventFlushInterval;
    }

    public EventsOptions setEventFlushInterval(int eventFlushInterval) {
        mEventFlushInterval = eventFlushInterval;
        return this;
    }
}
