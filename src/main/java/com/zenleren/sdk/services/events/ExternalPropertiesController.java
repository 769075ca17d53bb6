/*
 * Stores, reads and clears the external user id under one fixed key in KeyValueStorage;
 * EventsController reads it for every event it builds.
 */
package com.zenleren.sdk.services.events;

import com.zenleren.sdk.storage.KeyValueStorage;

public class ExternalPropertiesController {

    private final String USER_ID_STORAGE_KEY = "ExternalUserID";
    private KeyValueStorage mKeyValueStorage;

    public ExternalPropertiesController(KeyValueStorage keyValueStorage) {
        mKeyValueStorage = keyValueStorage;
    }

    /**
     * Valid means non-null and non-empty: "" is invalid, while " " is valid.
     */
    public boolean isValidExternalUserId(String externalUserId) {
        boolean isValid = false;
        if (externalUserId != null && !externalUserId.isEmpty()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Writes without validating, so callers check isValidExternalUserId first.
     */
    public void changeExternalUserId(String externalUserId) {
        mKeyValueStorage.setString(USER_ID_STORAGE_KEY, externalUserId);
    }

    public void removeExternalUserId() {
        mKeyValueStorage.remove(USER_ID_STORAGE_KEY);
    }

    public String getExternalUserId() {
        return mKeyValueStorage.getString(USER_ID_STORAGE_KEY);
    }

}
