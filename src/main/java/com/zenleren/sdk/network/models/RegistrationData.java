/*
 * Holds the API token and device id taken from a registration response. Only fromJsonObject parses
 * them from JSON.
 */
package com.zenleren.sdk.network.models;

import org.json.JSONObject;

public class RegistrationData {

    private String mApiToken, mDeviceId;

    public RegistrationData setApiToken(String apiToken) {
        this.mApiToken = apiToken;
        return this;
    }

    public String getApiToken() {
        return mApiToken;
    }

    public RegistrationData setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return mDeviceId;
    }


    public static RegistrationData fromJsonObject(JSONObject object) {
        RegistrationData registrationData = null;

        // Returns null for a null object or when "api_token" or "device_id" is missing or empty.
        // Both must be present for an instance to be built.
        if (object != null && !object.optString("api_token").isEmpty() && !object.optString("device_id").isEmpty()) {
            registrationData = new RegistrationData();
            registrationData.setApiToken(object.optString("api_token"));
            registrationData.setDeviceId(object.optString("device_id"))
            ;
        }

        return registrationData;
    }

}
