/*
 * In-memory event that round-trips through JSON. toJson writes the fields plus a metaData object
 * with priority and event type, and fromJsonString reads them back. fromEntity parses a stored
 * EventEntity payload and checks that its id matches the entity's eventId. toSendableJson is
 * toJson without metaData. Priority and type are written as enum names, so renaming those
 * constants breaks parsing of payloads already stored.
 */
package com.zenleren.sdk.network.models;

import com.zenleren.sdk.network.d360.event.model.EventType;
import com.zenleren.sdk.network.d360.storage.EventEntity;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"Convert2Diamond"})
public class Event {

    private String mId,
            mSessionId,
            mExternalUserId,
            mTimestamp,
            mName;

    private EventPriority mPriority;

    private EventType mEventType;

    private HashMap<String, Object> mProperties;

    // A new event starts with ANY priority and no event type. toJson writes metaData only when
    // both are set, so an event without setEventType is serialized without metaData and parsed
    // back as NORMAL and CUSTOM.
    public Event(String eventName) {
        this.mName = eventName;
        this.mPriority = EventPriority.ANY;
    }

    public String getId() {
        return mId;
    }

    public Event setId(String id) {
        this.mId = id;
        return this;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public Event setSessionId(String sessionId) {
        this.mSessionId = sessionId;
        return this;
    }

    public String getExternalUserId() {
        return mExternalUserId;
    }

    public Event setExternalUserId(String externalUserId) {
        this.mExternalUserId = externalUserId;
        return this;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public Event setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
        return this;
    }

    public String getName() {
        return mName;
    }

    public Event setName(String name) {
        this.mName = name;
        return this;
    }

    public HashMap<String, Object> getProperties() {
        return mProperties;
    }

    public Event setProperties(HashMap<String, Object> properties) {
        this.mProperties = properties;
        return this;
    }

    public EventPriority getPriority() {
        return mPriority;
    }

    public Event setPriority(EventPriority priority) {
        this.mPriority = priority;
        return this;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public Event setEventType(EventType eventType) {
        this.mEventType = eventType;
        return this;
    }

    // A null id, timestamp or name produces no key, because org.json's put removes the key for a
    // null value.
    public JSONObject toJson() throws JSONException {
        JSONObject eventJson = new JSONObject();
        eventJson.put("id", getId());

        // Empty session and external user ids are skipped, which also covers the "" values that
        // fromJsonString fills in for missing keys.
        if (mSessionId != null && !mSessionId.isEmpty()) {
            eventJson.put("session_id", mSessionId);
        }

        if (getExternalUserId() != null && !getExternalUserId().isEmpty()) {
            eventJson.put("external_user_id", getExternalUserId());
        }

        eventJson.put("timestamp", getTimestamp());
        eventJson.put("name", getName());

        if (getPriority() != null && getEventType() != null) {
            JSONObject metaData = new JSONObject();
            metaData.put("priority", getPriority().name());
            metaData.put("eventType", getEventType().name());
            eventJson.put("metaData", metaData);
        }

        if (mProperties != null) {
            eventJson.put("properties", new JSONObject(getProperties()));
        }

        return eventJson;
    }

    /**
     * Return Event as JSONObject !WITHOUT! metadata
     */
    public JSONObject toSendableJson() throws JSONException {
        JSONObject eventJson = toJson();

        // Remove MetaData
        if (eventJson.has("metaData")) {
            eventJson.remove("metaData");
        }

        return eventJson;
    }

    // Returns null when the payload has no usable id, when the entity's eventId is null, or when
    // the two ids differ. Malformed payload JSON throws JSONException.
    public static Event fromEntity(EventEntity eventEntity) throws JSONException {
        Event event = fromJsonString(eventEntity.getPayload());

        // We need to be sure what we have a consistency with databaseEntity eventId and json eventId
        if (event == null || eventEntity.getEventId() == null  || !event.getId().contentEquals(eventEntity.getEventId())) {
            event = null;
        }

        return event;
    }

    // Returns null for "{}" or when "id" is absent or empty. Text that is not a JSON object throws
    // JSONException.
    public static Event fromJsonString(String jsonString) throws JSONException {
        JSONObject eventJson = new JSONObject(jsonString);
        Event event = null;

        if (eventJson.length() != 0) {
            if (eventJson.has("id") && !eventJson.getString("id").isEmpty()) {
                String eventId = eventJson.optString("id");
                // Missing optional keys become "" rather than null, so a parsed event holds empty
                // strings where the source had none.
                String sessionId = eventJson.optString("session_id");
                String externalUserId = eventJson.optString("external_user_id");
                String timestamp = eventJson.optString("timestamp");
                String name = eventJson.optString("name");
                EventPriority priority = EventPriority.NORMAL;
                EventType eventType = EventType.CUSTOM;

                JSONObject metaData = eventJson.optJSONObject("metaData");
                if (metaData != null) {
                    // valueOf throws IllegalArgumentException when metaData lacks one of these
                    // keys or holds an unknown name, for example {"priority":"LOW"}.
                    priority = EventPriority.valueOf(metaData.optString("priority"));
                    eventType = EventType.valueOf(metaData.optString("eventType"));
                }

                HashMap<String, Object> properties = null;
                JSONObject eventPropertiesJson = null;
                // Without a "properties" object the map stays null, and toJson then leaves that
                // key out.
                if (eventJson.optJSONObject("properties") != null) {
                    properties = new HashMap<>();
                    eventPropertiesJson = eventJson.optJSONObject("properties");
                }

                if (eventPropertiesJson != null) {
                    for (Iterator<String> iter = eventPropertiesJson.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // Values stay in their org.json form, so nested objects come back as
                        // JSONObject and arrays as JSONArray, not as maps or lists.
                        properties.put(key, eventPropertiesJson.opt(key));
                    }
                }

                event = new Event(name);
                event.setId(eventId)
                        .setSessionId(sessionId)
                        .setExternalUserId(externalUserId)
                        .setTimestamp(timestamp)
                        .setProperties(properties)
                        .setPriority(priority)
                        .setEventType(eventType);

            }

        }

        return event;
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when toJson throws.
        String result = super.toString();
        try {
            JSONObject jsonResult = toJson();

            result = jsonResult.toString();
        } catch (JSONException e) {
            D360Logger.e("[Event#toString()] Can't properly parse JSON Object. Message: " + e.getMessage());
        }

        return result;
    }

}
