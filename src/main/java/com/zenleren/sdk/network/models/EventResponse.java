/*
 * Parses a server reply for an event into an id, a status and optional registration data.
 * fromJsonObject returns null unless both "id" and "status" are non-empty strings. The status is
 * stored as given, not checked against the three constants. Registration data is attached only
 * when "registration_data" is an object that RegistrationData can parse.
 */
package com.zenleren.sdk.network.models;

import org.json.JSONObject;

public class EventResponse {

    /**
     * Status values a response can carry. fromJsonObject does not limit the status to these.
     */
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILURE = "failure";
    public static final String STATUS_IGNORED = "ignored";

    private String mId, mStatus;

    private RegistrationData mRegistrationData;

    public String getId() {
        return mId;
    }

    public EventResponse setId(String id) {
        this.mId = id;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public EventResponse setStatus(String status) {
        this.mStatus = status;
        return this;
    }

    public RegistrationData getRegistrationData() {
        return mRegistrationData;
    }

    public EventResponse setRegistrationData(RegistrationData registrationData) {
        this.mRegistrationData = registrationData;
        return this;
    }


    public static EventResponse fromJsonObject(JSONObject object) {
        EventResponse eventResponse = null;

        if (object != null && !object.optString("id").isEmpty() && !object.optString("status").isEmpty()) {
            eventResponse = new EventResponse();
            eventResponse.setId(object.optString("id"));
            eventResponse.setStatus(object.optString("status"));

            // A registration_data object missing api_token or device_id makes RegistrationData
            // return null, so the response ends up with no registration data.
            if (object.optJSONObject("registration_data") != null) {
                JSONObject registrationDataJson = object.optJSONObject("registration_data");
                RegistrationData registrationData = RegistrationData.fromJsonObject(registrationDataJson);
                eventResponse.setRegistrationData(registrationData);
            }

        }

        return eventResponse;
    }



}
