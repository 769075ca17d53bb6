/*
 * Builds events and hands them to the NetworkController. Custom events are typed CUSTOM with
 * NORMAL priority, while internal and session events take their type and priority from
 * EventDecorator. Every build path ends in buildEvent, which stamps a new UUID, the stored
 * external user id and the current timestamp, and attaches the current session id when one exists.
 * Only the two custom log methods honour the tracking-disabled option from EventsOptions;
 * logInternalEvent and flushAllEvents forward directly.
 */
package com.zenleren.sdk.services.events;

import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.d360.event.model.EventType;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventPriority;
import com.zenleren.sdk.services.session.Session;
import com.zenleren.sdk.services.session.SessionController;
import com.zenleren.sdk.utils.D360Logger;
import com.zenleren.sdk.utils.DateUtil;

import java.util.HashMap;
import java.util.UUID;

public class EventsController {

    private final EventsOptions mEventsOptions;
    private final NetworkController mNetworkController;
    private final SessionController mSessionController;
    private final ExternalPropertiesController mExternalPropertiesController;
    private final String LOG_PREFIX = "EventsController";

    //The disabled-tracking warning is logged only once
    private boolean mEventsDisabledWarningDisplayed = false;
    private final String mEventsDisabledWarningText = "Ignoring log event method call. Events " +
        "tracking is disabled. This message is displayed once";

    public EventsController(NetworkController networkController,
                            SessionController sessionController,
                            ExternalPropertiesController externalPropertiesController) {
        mEventsOptions = new EventsOptions();
        mNetworkController = networkController;
        mSessionController = sessionController;
        mExternalPropertiesController = externalPropertiesController;
    }

    public EventsOptions getEventsOptions() {
        return mEventsOptions;
    }

    public void logCustomEvent(String eventName, HashMap<String, Object> properties) {
        // Checked before name validation, so while tracking is off even invalid names are dropped
        // silently after the first warning.
        if (mEventsOptions.isTrackingDisabled()) {

            if (!mEventsDisabledWarningDisplayed) {
                D360Logger.w(mEventsDisabledWarningText);
                mEventsDisabledWarningDisplayed = true;
            }
            return;
        }

        // Rejected names are only logged, never sent: "d360_purchase" is refused, while "purchase"
        // is sent.
        if (isValidCustomEventName(eventName)) {
            Event event = buildCustomEvent(eventName, properties);
            mNetworkController.logEvent(event);
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#logCustomEvent()] Error: Event \"" +
                eventName + "\" not sent. Invalid name. Event names shouldn't start with \"d360_\".");
        }
    }

    /**
     * Same as logCustomEvent but without the name check, so reserved "d360_" names pass through.
     */
    public void logAppCustomEvent(String eventName, HashMap<String, Object> properties) {
        if (mEventsOptions.isTrackingDisabled()) {
            if (!mEventsDisabledWarningDisplayed) {
                D360Logger.w(mEventsDisabledWarningText);
                mEventsDisabledWarningDisplayed = true;
            }
            return;
        }

        Event event = buildCustomEvent(eventName, properties);
        mNetworkController.logEvent(event);
    }

    /**
     * Sends the event as given, with no tracking-disabled check; the event comes from
     * buildInternalEvent or buildSessionEvent.
     */
    public void logInternalEvent(Event event) {
        mNetworkController.logEvent(event);
    }

    /**
     * Takes the id from the given session rather than the controller, so session must be non-null,
     * and no properties are attached.
     */
    public Event buildSessionEvent(String eventName, Session session) {
        Event event = new Event(eventName);

        event = EventDecorator.getInstance().decorateEvent(event);
        return buildEvent(event, session.getId(), null);
    }

    public Event buildInternalEvent(String eventName, HashMap<String, Object> properties) {
        Event event = new Event(eventName);
        event = EventDecorator.getInstance().decorateEvent(event);
        String sessionId = null;

        //The d360_register event is never attached to a session.
        boolean isRegisterEvent = "d360_register".contentEquals(eventName);
        // With no current session, the event is sent with a null session id.
        if (!isRegisterEvent && mSessionController.getSession() != null) {
            sessionId = mSessionController.getSession().getId();
        }

        return buildEvent(event, sessionId, properties);
    }

    public void flushAllEvents() {
        mNetworkController.flushAllEvents();
    }

    private Event buildCustomEvent(String eventName, HashMap<String, Object> properties) {
        Event event = new Event(eventName);
        // Custom events skip EventDecorator and always get these fixed values.
        event.setPriority(EventPriority.NORMAL)
                .setEventType(EventType.CUSTOM);

        String sessionId = null;
        if (mSessionController.getSession() != null) {
            sessionId = mSessionController.getSession().getId();
        }

        return buildEvent(event, sessionId, properties);
    }

    private Event buildEvent(Event event,
                             String sessionId,
                             HashMap<String, Object> properties) {
        // Fields are written onto the passed event and override any earlier values; each call
        // makes a fresh random id, so building twice gives two distinct ids.
        String eventId = UUID.randomUUID().toString();
        String externalUserId = mExternalPropertiesController.getExternalUserId();
        String timestamp = DateUtil.currentTimestampAsString();

        event.setSessionId(sessionId)
                .setProperties(properties)
                .setId(eventId)
                .setExternalUserId(externalUserId)
                .setTimestamp(timestamp);

        return event;
    }

    private boolean isValidCustomEventName(String eventName) {
        boolean isValid = false;
        // eventName must be non-null, and the prefix test is case-sensitive, so "D360_x" counts as
        // valid.
        if (!eventName.startsWith("d360_")) {
            isValid = true;
        }
        return isValid;
    }
}
