/*
 * Handles the response to a registration event. A 403 or 412 sends a local broadcast that shuts
 * the SDK down. A 401 clears the stored device id, or shuts down when none is stored. Any other
 * outcome stores the device id and API token from the body's registration data and removes the V2
 * data.
 */
package com.zenleren.sdk.network.d360.event.response.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenleren.sdk.network.d360.RegistrationManager;
import com.zenleren.sdk.network.d360.event.response.AbstractEventResponseParser;
import com.zenleren.sdk.network.d360.http.Response;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.network.models.EventResponse;
import com.zenleren.sdk.network.models.RegistrationData;
import com.zenleren.sdk.utils.D360Logger;

/**
 * EventResponse parser which updates registration data on success
 */
public class RegistrationEventParser extends AbstractEventResponseParser {
    private final RegistrationManager mRegistrationManager;
    private final Context mContext;

    /**
     * It is a constructor
     *
     * @param registrationManager - Registration Manager
     * @param aContext - Context of the app
     */
    public RegistrationEventParser(RegistrationManager registrationManager, Context aContext) {
        mRegistrationManager = registrationManager;
        mContext = aContext;
    }

    @Override
    public void parse(Response resp, Event event) {
        D360Logger.d("[RegistrationEventParser#parse()] "
                + "is a register event");

        // Shutdown here requires a non-null context. Without one, a 403 or 412 falls through to
        // the other branches and is parsed like a normal response.
        if (resp != null && (403 == resp.getStatusCode() || 412 == resp.getStatusCode()) && mContext != null) {
            // shut down the SDK
            Intent shutdownIntent = new Intent("com.zenleren.sdk.core.SdkCore:shutdown");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(shutdownIntent);
        } else if (resp != null && 401 == resp.getStatusCode()) {
            // With a device id stored, clearing it lets a later registration start fresh. With
            // none stored, a 401 cannot be recovered from.
            if (mRegistrationManager.getDeviceId() != null) {
                mRegistrationManager.resetDeviceId();
            } else {
                // shut down the SDK, no device id is stored
                Intent shutdownIntent = new Intent("com.zenleren.sdk.core.SdkCore:shutdown");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(shutdownIntent);
            }
        } else {
            RegistrationData registrationData = null;
            // Only this branch reads the body. A missing or null response yields no EventResponse,
            // so registration data stays unchanged.
            EventResponse eventResponse = createEventResponseForEvent(event, resp);

            if (eventResponse != null) {
                registrationData = eventResponse.getRegistrationData();
            }

            // Both the device id and the token are taken from the same registration data, and the
            // V2 data is removed only after they are stored.
            if (registrationData != null) {
                mRegistrationManager.setDeviceId(registrationData.getDeviceId());
                mRegistrationManager.setApiToken(registrationData.getApiToken());
                mRegistrationManager.removeV2Data();
            }
        }
    }
}
