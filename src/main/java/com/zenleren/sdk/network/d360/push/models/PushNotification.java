/*
 * Builds a notification model from a push payload JSON object. fromJsonObject reads title, body
 * and icon from the nested "notification" object and turns missing, empty or literal "null"
 * strings into Java null. It takes the id from the payload when it is positive and otherwise from
 * RandomUtil. Payload and id have private setters, so only fromJsonObject fills them. A payload
 * without a "notification" object yields null and an error log.
 */
package com.zenleren.sdk.network.d360.push.models;

import com.zenleren.sdk.utils.D360Logger;
import com.zenleren.sdk.utils.RandomUtil;

import org.json.JSONObject;

public class PushNotification {

    private static final String FIELD_NOTIFICATION = "notification";
    private static final String FIELD_NOTIFICATION_TITLE = "title";
    private static final String FIELD_NOTIFICATION_BODY = "body";
    private static final String FIELD_NOTIFICATION_ICON = "icon";
    private static final String FIELD_NOTIFICATION_ID = "id";

    private String mTitle;
    private String mBody;
    private String mIcon;

    /**
     * Set only by fromJsonObject. A payload id is used only when it is greater than zero.
     */
    private int mId;

    /**
     * The same JSONObject reference passed to fromJsonObject, stored without copying, including
     * keys outside "notification".
     */
    private JSONObject mPushPayload;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public int getId() {
        return mId;
    }

    private void setId(int id) {
        this.mId = id;
    }

    public JSONObject getPushPayload() {
        return mPushPayload;
    }

    private void setPushPayload(JSONObject pushPayload) {
        this.mPushPayload = pushPayload;
    }


    /**
     * Returns null when pushPayload is null, lacks "notification", or holds a non-object there
     * (for example a string), and logs an error through D360Logger.
     */
    public static PushNotification fromJsonObject(JSONObject pushPayload) {
        PushNotification pushNotification = null;

        if (pushPayload != null && pushPayload.has(FIELD_NOTIFICATION) && pushPayload.optJSONObject(FIELD_NOTIFICATION) != null) {
            pushNotification = new PushNotification();
            pushNotification.setPushPayload(pushPayload);

            JSONObject ntfPayload = pushPayload.optJSONObject(FIELD_NOTIFICATION);

            String title = ntfPayload.optString(FIELD_NOTIFICATION_TITLE);
            // optString gives "" for a missing key and the text "null" for a JSON null value, so
            // both cases end up as Java null here.
            if (title.isEmpty() || "null".contentEquals(title)) {
                title = null;
            }
            pushNotification.setTitle(title);

            String body = ntfPayload.optString(FIELD_NOTIFICATION_BODY);
            if (body.isEmpty() || "null".contentEquals(body)) {
                body = null;
            }
            pushNotification.setBody(body);

            String icon = ntfPayload.optString(FIELD_NOTIFICATION_ICON);
            if (icon.isEmpty() || "null".contentEquals(icon)) {
                icon = null;
            }
            pushNotification.setIcon(icon);

            // optInt gives 0 for a missing or non-numeric id, so {"id":0}, {"id":-5} and no id all
            // fall back to a random id. A numeric string such as {"id":"7"} is coerced to 7.
            if (ntfPayload.optInt(FIELD_NOTIFICATION_ID) > 0) {
                pushNotification.setId(ntfPayload.optInt(FIELD_NOTIFICATION_ID));
            } else {
                int id = RandomUtil.getRandomNumber();
                pushNotification.setId(id);
            }

        } else {
            D360Logger.e("[PushNotification#fromJsonObject()] Can't create a valid PushNotification from given pushPayload");
        }

        return pushNotification;
    }
}
