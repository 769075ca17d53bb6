/*
 * Reads when an action should run from a JSON object with a "when" key. It falls back to when/now
 * whenever the object is null, lacks that key or cannot be read, so every instance ends up with a
 * type and a value set.
 */
package com.zenleren.sdk.network.d360.action.models;

import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionTrigger {

    private static final String LOG_PREFIX = "ActionTrigger";

    public enum Type {
        WHEN
    }

    private JSONObject mPayload;
    private Type mType;
    private String mValue;

    public ActionTrigger(JSONObject jsonObject) {
        mPayload = jsonObject;
        if (jsonObject != null) {
            try {
                // The key looked up is the lowercase enum name, so Type.WHEN matches "when"; an
                // input of {"when":"now"} keeps the given object as the payload.
                if (jsonObject.has(Type.WHEN.name().toLowerCase())) {
                    mType = Type.WHEN;
                    mValue = jsonObject.getString(Type.WHEN.name().toLowerCase());
                }
            } catch (JSONException e) {
                D360Logger.e("[ActionTrigger#ActionTrigger()] Can't obtain the valid trigger.");
            }
        }
        // Fall back to the default trigger when no valid one was given
        if (mType == null || mValue == null) {
            D360Logger.d("[ActionTrigger#ActionTrigger()] Setting the default trigger as a fallback");
            setDefaultTrigger();
        }
    }

    private void setDefaultTrigger() {
        JSONObject defaultTrigger = new JSONObject();
        try {
            defaultTrigger.put("when", "now");
        } catch (JSONException e) {
            D360Logger.e("[ActionTrigger#setDefaultTrigger()] Can't create default trigger's payload. Message: " + e.getMessage());
        }
        // Replaces any given payload, so getPayload reports the trigger actually used rather than
        // the original input.
        mPayload = defaultTrigger;
        mType = Type.WHEN;
        mValue = "now";
    }

    public JSONObject getPayload() {
        return mPayload;
    }

    public Type getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

}
