/*
 * Manages an app instance id: a random UUID kept under one fixed key in KeyValueStorage and cached
 * in a field. getAppInstanceId returns null until retrieveAppInstanceId or createAppInstanceId has
 * run. hasPersistentInstanceId reads storage rather than the cache, so a caller can pick between
 * loading the stored id and creating a new one, which overwrites any stored value.
 */
package com.zenleren.sdk.network.d360;

import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.utils.D360Logger;

import java.util.UUID;

public class AppInstanceIdHelper {

    private static final String LOG_PREFIX = "AppInstanceIdHelper";

    private static final String APP_INSTANCE_ID_KEY = "AppInstanceId";

    private final KeyValueStorage mKeyValueStorage;
    private String mAppInstanceId;

    public AppInstanceIdHelper(KeyValueStorage keyValueStorage) {
        mKeyValueStorage = keyValueStorage;
    }

    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    public boolean hasPersistentInstanceId() {
        String id = mKeyValueStorage.getString(APP_INSTANCE_ID_KEY);
        // An empty stored string counts as no id.
        return (id != null && !id.isEmpty());
    }

    public void retrieveAppInstanceId() {
        mAppInstanceId = mKeyValueStorage.getString(APP_INSTANCE_ID_KEY);
        D360Logger.i("[" + LOG_PREFIX + "#retrieve()] " + mAppInstanceId);
    }

    public void createAppInstanceId() {
        mAppInstanceId = UUID.randomUUID().toString();
        mKeyValueStorage.setString(APP_INSTANCE_ID_KEY, mAppInstanceId);
        D360Logger.i("[" + LOG_PREFIX + "#create()] " + mAppInstanceId);
    }
}
