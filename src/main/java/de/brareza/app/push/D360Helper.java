package de.brareza.app.push;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.zenleren.sdk.D360;
import com.zenleren.sdk.D360ActivityLifecycleCallbacks;
import com.zenleren.sdk.D360LoggerSeverity;
import com.zenleren.sdk.D360Options;
import com.zenleren.sdk.utils.BundleUtil;

import de.brareza.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that forward push payloads, setup and custom events to the 360Dialog SDK.
 */
public class D360Helper {
    private static final String PUSH_PAYLOAD = "d360";

    /**
     * Hands a push payload over to the 360 SDK.
     *
     * @param extras The extras bundle received from a push notification.
     */
    public static void handlePush(Bundle extras) {
        // A null result means the extras could not be turned into JSON; the null check below then
        // skips the push.
        JSONObject json = BundleUtil.getBundleAsJSONObject(extras);
        // Here is where we give the payload to the SDK. We verify if the notification is for 360
        // and if this is the case we process it
        if (json != null && json.has(PUSH_PAYLOAD)) {
            // If the "d360" value is not valid JSON, the SDK is never called and the error is only
            // logged.
            try {
                // Replace the payload string with its parsed JSON object
                json.put(PUSH_PAYLOAD, new JSONObject(json.optString(PUSH_PAYLOAD)));
                // Handles the payload:
                D360.push().handlePushPayload(json, "PushProvider.onMessageReceived");
            } catch (JSONException e) {
                DebugingUtils.e(D360Helper.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Must run before any other D360 call in this class, since handlePush, sendCustomEvent and the
     * channel registration all go through the initialized SDK.
     */
    public static void init(Application app, Context context) {
        // Makes the SDK initialization and register the D360 Activity Lifecycle Callbacks:
        D360Options options = new D360Options(context.getString(R.string.d360_app_id), context.getString(R.string.d360_api_key));
        // Turns off the SDK's own logging.
        options.setLoggingSeverity(D360LoggerSeverity.NONE);
        D360.init(options, context);
        app.registerActivityLifecycleCallbacks(new D360ActivityLifecycleCallbacks());
        // Runs last because it logs channel subscriptions through the SDK that D360.init has just
        // set up.
        PushUtils.initD360PushChannelRegistration(context);
    }

    /**
     * This method is used to send custom events to 360Dialog.
     * @param eventName  name of the event
     * @param params parameters of the event
     */
    public static void sendCustomEvent(String eventName, HashMap<String, Object> params) {
        // params is passed through unchanged.
        D360.events().logCustomEvent(eventName, params);
    }

}
