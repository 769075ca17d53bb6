/*
 * Models one action parsed from a compact JSON form: a name, a payload string, an optional
 * tracking object, a trigger and an origin, plus a success flag and error message for results set
 * later. fromString builds an instance from that JSON and discards it unless a name is present.
 * toString writes the same short keys back out. Setters return the instance so calls can be
 * chained.
 */
package com.zenleren.sdk.network.d360.action.models;

import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {

    private static final String LOG_PREFIX = "Action";

    /**
     * Short JSON keys shared by fromString and toString; changing one changes both the input and
     * the output format.
     */
    private static final String FIELD_ACTION_NAME = "n";
    private static final String FIELD_ACTION_PAYLOAD = "p";
    private static final String FIELD_ACTION_TRACKING_PAYLOAD = "tr";
    private static final String FIELD_ACTION_TRIGGER = "trigger";
    public static final String FIELD_ACTION_ORIGIN = "origin";

    /**
     * Origin values that dispatchers compare against; OpenUrlDispatcher accepts only the
     * notification and overlay values.
     */
    public static final String ACTION_ORIGIN_NOTIFICATION = "origin notification";
    public static final String ACTION_ORIGIN_OVERLAY = "origin overlay";
    public static final String ACTION_ORIGIN_DATA = "origin data";

    // Basic properties
    private String mName;
    /**
     * Raw payload text, which dispatchers parse again themselves, as OpenUrlDispatcher does when
     * reading its "u" key.
     */
    private String mPayload;
    private JSONObject mTrackingPayload;
    private ActionTrigger mTrigger;
    private String mOrigin;
    // Fields that will set after action been processed
    private boolean mSuccess;
    private String mErrorMessage;

    public String getName() {
        return mName;
    }

    public Action setName(String name) {
        mName = name;
        return this;
    }

    public String getPayload() {
        return mPayload;
    }

    public Action setPayload(String payload) {
        mPayload = payload;
        return this;
    }

    public JSONObject getTrackingPayload() {
        return mTrackingPayload;
    }

    public Action setTrackingPayload(JSONObject trackingPayload) {
        mTrackingPayload = trackingPayload;
        return this;
    }

    public ActionTrigger getTrigger() {
        return mTrigger;
    }

    public Action setTrigger(ActionTrigger trigger) {
        mTrigger = trigger;
        return this;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public Action setOrigin(String origin) {
        mOrigin = origin;
        return this;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Action setSuccess(boolean success) {
        mSuccess = success;
        return this;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public Action setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        return this;
    }

    /**
     * Returns null for null input, for text that is not a JSON object, or for JSON without a
     * non-empty "n"; errors are logged rather than thrown.
     */
    public static Action fromString(String payload) {
        Action result = null;

        JSONObject jsonObject = null;
        if (payload != null) {
            try {
                jsonObject = new JSONObject(payload);
            }
            catch (JSONException err) {
                D360Logger.e("[Action#fromString()] Invalid JSON Payload received. Message: " + err.getMessage());
            }
        }
        if (jsonObject != null) {
            result = new Action();
            // optString returns an empty string for a missing key, so these empty checks keep
            // absent fields null instead of storing "".
            String actionName = jsonObject.optString(FIELD_ACTION_NAME);
            if (!actionName.isEmpty()) {
                result.setName(actionName);
            }
            String origin = jsonObject.optString(FIELD_ACTION_ORIGIN);
            if (!origin.isEmpty()) {
                result.setOrigin(origin);
            }
            // If "p" holds a nested object, optString yields its JSON text, which is what
            // dispatchers later parse.
            String actionPayload = jsonObject.optString(FIELD_ACTION_PAYLOAD);
            if (!actionPayload.isEmpty()) {
                result.setPayload(actionPayload);
            }
            JSONObject trackingPayload = jsonObject.optJSONObject(FIELD_ACTION_TRACKING_PAYLOAD);
            if (trackingPayload != null) {
                result.setTrackingPayload(trackingPayload);
            }
            JSONObject actionTrigger = jsonObject.optJSONObject(FIELD_ACTION_TRIGGER);
            // A trigger is always created, even from a null object, because ActionTrigger falls
            // back to when/now; so only a missing name makes the result null. For example,
            // {"n":"ping"} gives an action named ping with that default trigger.
            ActionTrigger trigger = new ActionTrigger(actionTrigger);
            result.setTrigger(trigger);
        }
        // Make sure returned result respect the basic conditions, if it's not, we set it to null
        if (result == null) {
            D360Logger.e("[Action#fromString()] Action is null");
        } else if (result.getName() == null || result.getTrigger() == null) {
            result = null;
            D360Logger.e("[Action#fromString()] Can't create the valid action from given payload");
        } else {
            D360Logger.i("[Action#fromString()] Action created: " + result.toString());
        }
        return result;
    }

    @Override
    public String toString() {
        String result;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(FIELD_ACTION_NAME, mName);
            jsonObject.put(FIELD_ACTION_PAYLOAD, mPayload);
            jsonObject.put(FIELD_ACTION_TRACKING_PAYLOAD, mTrackingPayload);
            // The trigger is written as its stored payload, which is {"when":"now"} when none was
            // given; null values drop their keys from the output.
            jsonObject.put(FIELD_ACTION_TRIGGER, mTrigger != null ? mTrigger.getPayload() : null);
            jsonObject.put(FIELD_ACTION_ORIGIN, mOrigin);
            result = jsonObject.toString();
        } catch (JSONException e) {
            // On a JSON error, the default Object text is returned instead.
            result = super.toString();
        }
        return result;
    }

}
