/*
 * Pulls the d360 entry out of an incoming message's string data map or Bundle and parses it into a
 * JSONObject. It returns null when the container is empty, the entry is missing or the text is not
 * valid JSON, and each of these cases is logged.
 */
package com.zenleren.sdk.network.d360.push;

import android.os.Bundle;

import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    private static HashMap<Integer, String> sConnectionResultMap;
    private static String MESSAGE_RECEIVED_TAG = "[Push#onMessageReceived()]";

    public static String getAvailabilityAsString(int errorCode) {
        if(sConnectionResultMap == null) {
            generatesConnectionResultMap();
        }

        return sConnectionResultMap.get(errorCode);
    }

    private static void generatesConnectionResultMap() {
        sConnectionResultMap = new HashMap<>();
    }

    /**
     * data must be non-null; an empty map logs an error and gives null.
     */
    public static JSONObject getValidPayload(Map<String, String> data) {
        String d360payload;
        JSONObject payload = null;

        if (!data.isEmpty()) {
            d360payload = data.get("d360");
            payload = payloadToJson(d360payload);
        } else {
            D360Logger.e(MESSAGE_RECEIVED_TAG + " Error in data payload: data is empty");
        }
        return payload;
    }

    public static JSONObject getValidPayload(Bundle bundle) {
        String d360payload;
        JSONObject payload = null;

        if (!bundle.isEmpty()) {
            // getString gives null when d360 is absent or not a String, and payloadToJson then
            // logs a warning.
            d360payload = bundle.getString("d360");
            payload = payloadToJson(d360payload);
        } else {
            D360Logger.e(MESSAGE_RECEIVED_TAG + " Error in data payload: data is empty");
        }
        return payload;
    }

    /**
     * Shared by both overloads: parse errors are caught and logged, so callers only ever see a
     * JSONObject or null.
     */
    private static JSONObject payloadToJson(String d360payload) {
        JSONObject payload = null;

        if (d360payload != null) {
            try {
                payload = new JSONObject(d360payload);
            } catch (JSONException e) {
                D360Logger.e(MESSAGE_RECEIVED_TAG + " Error: " + e.getMessage());
            }
        } else {
            D360Logger.w(MESSAGE_RECEIVED_TAG + " Data ignored.");
        }
        return payload;
    }
}
