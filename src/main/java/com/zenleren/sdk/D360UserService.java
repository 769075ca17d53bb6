/*
 * Changes the external user id held by ExternalPropertiesController, or only logs an error when
 * the SDK is not initialized.
 */
package com.zenleren.sdk;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.services.events.ExternalPropertiesController;
import com.zenleren.sdk.utils.D360Logger;

public class D360UserService {

    private static final String LOG_PREFIX = "D360UserService";

    public void changeUserId(String externalUserId) {
        if (SdkCore.getInstance().isInitialized()) {
            final ExternalPropertiesController epc = (ExternalPropertiesController) SdkCore.getInstance().getService("ExternalPropertiesController");
            // An id the controller rejects is not just ignored: it clears any stored external user
            // id instead.
            if (epc.isValidExternalUserId(externalUserId)) {
                epc.changeExternalUserId(externalUserId);
            } else {
                epc.removeExternalUserId();
            }
        }
        else {
            D360Logger.e("[D360UserService#changeUserId()] Ignoring this call. SDK is not initialized.");
        }
    }

}
