/*
 * Turns session start and end broadcasts into logged events: onReceive reads the event name extra,
 * rebuilds the Session from its JSON extra, and hands both to the events controller, which builds
 * and logs the event.
 */
package com.zenleren.sdk.services.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.services.events.EventsController;

public class SessionEventsReceiver extends BroadcastReceiver {

    /**
     * The action name of the session events broadcasts this receiver handles.
     */
    public static final String RECEIVER_NAME = "com.zenleren.SESSION_EVENTS";

    /**
     * Set through setEventsController; it must be set before a start or end broadcast arrives,
     * since onReceive uses it without a null check.
     */
    private EventsController mEventsController;

    public void setEventsController(EventsController eventsController) {
        mEventsController = eventsController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventName = intent.getStringExtra(SessionController.INTENT_EVENT_NAME);
        // Any other event name, or a missing one, is ignored.
        if (eventName != null && (eventName.contentEquals("d360_session_start") ||
                eventName.contentEquals("d360_session_end"))) {

            Session session = Session.fromString(intent.getStringExtra(SessionController.INTENT_SESSION));
            Event event = mEventsController.buildSessionEvent(eventName, session);

            mEventsController.logInternalEvent(event);
        }
    }
}
