package com.zenleren.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the SDK, backed by one private SharedPreferences file per name.
 * A key that was never set (or was removed) reads as null.
 */
public class KeyValueStorage {

    private final SharedPreferences mPreferences;

    public KeyValueStorage(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * Storing null removes the key.
     */
    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

}
