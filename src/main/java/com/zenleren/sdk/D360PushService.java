/*
 * Forwards push tokens and push payloads from the app to the push controller held by SdkCore. Each
 * call first checks that the SDK is initialized and otherwise only logs an error. A Bundle payload
 * is converted to JSON and passed to the JSON overload, which hands it to the controller only when
 * the controller reports it as a dialog push message.
 */
package com.zenleren.sdk;

import android.os.Bundle;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.d360.push.PushController;
import com.zenleren.sdk.utils.BundleUtil;
import com.zenleren.sdk.utils.D360Logger;

import org.json.JSONObject;

public class D360PushService {

    /**
     * Values that callers can pass as the origin argument of handlePushPayload.
     */
    public final String PUSH_ORIGIN_ACTIVITY = "Activity.getIntent";
    public final String PUSH_ORIGIN_MESSAGE_LISTENER = "PushProvider.onMessageReceived";

    private final String LOG_PREFIX = "D360PushService";

    public void registerPushToken(String pushPermissionToken) {
        if (SdkCore.getInstance().isInitialized()) {
            SdkCore.getInstance().get360NetworkPushController().registerPushToken(pushPermissionToken);
        }
        else {
            D360Logger.e("[D360PushService#registerPushToken()] Couldn't call registerPushToken() before SDK initialisation.");
        }
    }

    public void handlePushPayload(JSONObject jsonPayload, String origin) {
        if (SdkCore.getInstance().isInitialized()) {
            final PushController pushController = SdkCore.getInstance().get360NetworkPushController();
            // A null controller or a payload the controller does not recognise is dropped without
            // any log entry.
            if (pushController != null && pushController.isDialogPushMessage(jsonPayload)) {
                pushController.onMessageReceived(jsonPayload, origin);
            }
        }
        else {
            D360Logger.e("[D360PushService#handlePushPayload(JSONObject)] Couldn't call handlePushPayload(JSONObject) before SDK initialisation.");
        }
    }

    public void handlePushPayload(Bundle bundlePayload, String origin) {
        if (SdkCore.getInstance().isInitialized()) {
            final JSONObject jsonPayload = BundleUtil.getBundleAsJSONObject(bundlePayload);
            handlePushPayload(jsonPayload, origin);
        }
        else {
            D360Logger.e("[D360PushService#handlePushPayload(Bundle)] Couldn't call handlePushPayload(Bundle) before SDK initialisation.");
        }
    }
}
