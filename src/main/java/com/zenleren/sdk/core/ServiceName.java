/*
 * Gives the string keys under which SdkCore registers services in Container and later fetches
 * them, so both sides use one spelling.
 */
package com.zenleren.sdk.core;

public class ServiceName {
    public static final String KEY_VALUE_STORAGE = "KeyValueStorage";
    /**
     * SdkCore binds this key and KEY_VALUE_STORAGE to two separate KeyValueStorage instances with
     * different store names.
     */
    public static final String V2_SHARED_PREFERENCES = "v2SharedPreferences";

    public static final String DATABASE_CONTROLLER = "DatabaseController";
    public static final String NETWORK_CONTROLLER = "NetworkController";
    public static final String SESSION_CONTROLLER = "SessionController";
    public static final String APP_ACTIVITY_WATCHER = "AppActivityWatcher";
    public static final String EVENTS_CONTROLLER = "EventsController";
    public static final String EXTERNAL_PROPERTIES_CONTROLLER = "ExternalPropertiesController";
    public static final String URL_CONTROLLER = "UrlController";

    public static final String CRYPTO_HASHING_ENGINE = "HashingEngine";
}
