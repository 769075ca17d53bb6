/*
 * Holds the SDK-wide D360Options for one network; the setter returns this so calls can be chained.
 */
package com.zenleren.sdk.network;

import com.zenleren.sdk.D360Options;

/**
 * Provider connector option's class.
 *
 */
public class TrackingAdapterOptions {

    private D360Options mSdkOptions;

    public TrackingAdapterOptions(D360Options options) {
        mSdkOptions = options;
    }

    public D360Options getSdkOptions() {
        return mSdkOptions;
    }

    public TrackingAdapterOptions setSdkOptions(D360Options options) {
        mSdkOptions = options;

        return this;
    }



}
