/*
 * Provides one shared logger that writes to android Log under the tag "D360". The static helpers
 * send each message through that single instance, and a message is written only when the
 * configured severity's numeric value is at least the message's value.
 */
package com.zenleren.sdk.utils;

import android.util.Log;

import com.zenleren.sdk.D360LoggerSeverity;

public class D360Logger {

    private final String mTag = "D360";
    /**
     * Starts at DEBUG; setSeverity changes the filter for every caller, because all of them share
     * this instance.
     */
    private D360LoggerSeverity mSeverity = D360LoggerSeverity.DEBUG;

    /**
     * The holder class loads on the first call, so the instance is created lazily and only once
     * without explicit locking.
     */
    public static D360Logger getInstance() {
        return D360Logger.SingletonHolder.sInstance;
    }

    private D360Logger() {
    }

    public D360Logger setSeverity(D360LoggerSeverity selectedSeverity) {
        this.mSeverity = selectedSeverity;
        return this;
    }

    private void logMessage(D360LoggerSeverity severity, String message) {
        if (mSeverity.getNumVal() >= severity.getNumVal()) {
            // Any severity not listed in the switch writes nothing, even when it passes the
            // filter.
            switch (severity) {
                case ERROR:
                    Log.e(mTag, message);
                    break;
                case WARNING:
                    Log.w(mTag, message);
                    break;
                case INFO:
                    Log.i(mTag, message);
                    break;
                case DEBUG:
                    Log.d(mTag, message);
                    break;
            }
        }
    }

    public static void i(String message) {
        getInstance().logMessage(D360LoggerSeverity.INFO, message);
    }

    public static void d(String message) {
        getInstance().logMessage(D360LoggerSeverity.DEBUG, message);
    }

    public static void e(String message) {
        getInstance().logMessage(D360LoggerSeverity.ERROR, message);
    }

    public static void w(String message) {
        getInstance().logMessage(D360LoggerSeverity.WARNING, message);
    }

    private static class SingletonHolder {
        public static final D360Logger sInstance = new D360Logger();
    }

}
