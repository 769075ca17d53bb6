/*
 * Holds the settings passed to the SDK at startup: app id and API key, log severity, session
 * background timeout, push provider and event flush interval. Every setter returns this object, so
 * calls can be chained after the constructor.
 */
package com.zenleren.sdk;

import com.zenleren.sdk.utils.D360Logger;

public class D360Options {

    private final static String LOG_PREFIX = "D360Options";

    private String mAppId;
    private String mApiKey;
    private D360LoggerSeverity mLoggingSeverity;
    private int mSessionBackgroundTimeout = 1800; // seconds: the 30 minutes SessionController documents
    private PushProviderInterface mPushProvider;
    private int mEventFlushInterval = 10;

    public D360Options(String appId, String apiKey) {

        // Both values are stored only when each is non-null and non-empty; otherwise both stay
        // null and only an error is logged, so construction never throws.
        if (appId != null && appId.length() > 0 && apiKey != null && apiKey.length() > 0) {
            mAppId = appId;
            mApiKey = apiKey;
        } else {
            D360Logger.e("[D360Options] The appId and apiKey shouldn't be null nor empty!");
        }

        // Severity defaults to DEBUG, the highest numeric level, until setLoggingSeverity changes
        // it.
        mLoggingSeverity = D360LoggerSeverity.DEBUG;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Unlike the constructor, the setters store any value, including null or empty strings,
     * without checking.
     */
    public D360Options setAppId(String mAppId) {
        this.mAppId = mAppId;
        return this;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public D360Options setApiKey(String mApiKey) {
        this.mApiKey = mApiKey;
        return this;
    }

    public D360LoggerSeverity getLoggingSeverity() {
        return mLoggingSeverity;
    }

    public D360Options setLoggingSeverity(D360LoggerSeverity mLoggingSeverity) {
        this.mLoggingSeverity = mLoggingSeverity;
        return this;
    }

    public int getSessionBackgroundTimeout() {
        return mSessionBackgroundTimeout;
    }

    /**
     * Any int is accepted here, including zero or negative values; no range is enforced.
     */
    public D360Options setSessionBackgroundTimeout(int sessionBackgroundTimeout) {
        this.mSessionBackgroundTimeout = sessionBackgroundTimeout;
        return this;
    }

    public PushProviderInterface getPushProvider() {
        return mPushProvider;
    }

    public D360Options setPushProvider(PushProviderInterface pushProvider) {
        this.mPushProvider = pushProvider;
        return this;
    }

    public int getEventFlushInterval() {
        return this.mEventFlushInterval;
    }

    public D360Options setEventFlushInterval(int eventFlushInterval) {
        this.mEventFlushInterval = eventFlushInterval;
        return this;
    }
}
