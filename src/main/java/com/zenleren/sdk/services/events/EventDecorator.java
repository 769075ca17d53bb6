/*
 * Assigns priority and event type to internal events by name, using a fixed table built once in a
 * lazily created singleton. Names in the table get their listed settings, and any other non-null
 * name gets NORMAL priority with SDK_REGULAR type. EventsController passes each new session or
 * internal event through decorateEvent before filling in ids and timestamps.
 */
package com.zenleren.sdk.services.events;

import com.zenleren.sdk.network.d360.event.model.EventType;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventPriority;

import java.util.HashMap;

public class EventDecorator {

    private HashMap<String, Properties> mEventProperties;
    private Properties mDefaultProperties;

    private EventDecorator() {
        mEventProperties = new HashMap<>();
        init();
    }

    public static EventDecorator getInstance() {
        // The nested holder class loads on first call, so the single instance is created lazily,
        // and JVM class initialisation makes that creation happen once.
        return SingletonHolder.sInstance;
    }

    private void init() {
        mDefaultProperties = new Properties()
            .setEventPriority(EventPriority.NORMAL)
            .setEventType(EventType.SDK_REGULAR);

        Properties highPriorityRegular = new Properties()
            .setEventPriority(EventPriority.HIGH)
            .setEventType(EventType.SDK_REGULAR);

        Properties highPriorityRegistration = new Properties()
            .setEventPriority(EventPriority.HIGH)
            .setEventType(EventType.SDK_REGISTRATION);

        // Example: "d360_register" maps to HIGH priority with SDK_REGISTRATION type, while
        // "d360_app_close" is not listed and falls back to the defaults.
        mEventProperties.put("d360_app_open", highPriorityRegular);
        mEventProperties.put("d360_register", highPriorityRegistration);
        mEventProperties.put("d360_push_token_update", highPriorityRegular);
    }

    public Event decorateEvent(Event event) {
        String eventName = event.getName();
        // A null name leaves the event's priority and type untouched, and the same object is
        // returned in every case.
        if (eventName != null && mEventProperties.containsKey(eventName)) {
            Properties properties = mEventProperties.get(eventName);
            event.setPriority(properties.getEventPriority())
                .setEventType(properties.getEventType());
        } else if (eventName != null) {
            event.setPriority(mDefaultProperties.getEventPriority())
                .setEventType(mDefaultProperties.getEventType());
        }
        return event;
    }

    private static class SingletonHolder {
        public static final EventDecorator sInstance = new EventDecorator();
    }

    public static class Properties {
        private EventType mEventType;
        private EventPriority mEventPriority;

        public EventType getEventType() {
            return mEventType;
        }

        public Properties setEventType(EventType eventType) {
            mEventType = eventType;
            return this;
        }

        public EventPriority getEventPriority() {
            return mEventPriority;
        }

        public Properties setEventPriority(EventPriority eventPriority) {
            mEventPriority = eventPriority;
            return this;
        }
    }
}
