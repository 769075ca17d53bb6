package com.zenleren.sdk.network;

import android.content.Context;

import com.zenleren.sdk.D360Channel;
import com.zenleren.sdk.core.Container;

/**
 * Abstract implementation of an tracking network integration.
 */
public abstract class AbstractNetwork {

    private TrackingAdapter mTrackingAdapter;
    private TrackingAdapterOptions mTrackingAdapterOptions;

    /**
     * Constructor.
     *
     * @param connectorOptions tracking adapter options of the network
     */
    public AbstractNetwork(TrackingAdapterOptions connectorOptions) {
        mTrackingAdapterOptions = connectorOptions;
    }

    /**
     * Used by NetworkController as the registry key; a network returning null here is rejected at
     * registration.
     */
    public abstract String getNetworkName();

    public TrackingAdapter getTrackingAdapter() {
        return mTrackingAdapter;
    }

    /**
     * Returns this so calls can be chained.
     */
    public AbstractNetwork setTrackingAdapter(TrackingAdapter trackingAdapter) {
        this.mTrackingAdapter = trackingAdapter;

        return this;
    }

    /**
     * Returns providers connector options bundled inside an options object.
     *
     * @return provider connector options object
     */
    public TrackingAdapterOptions getTrackingAdapterOptions() {
        return mTrackingAdapterOptions;
    }

    /**
     * Provider connector options setter.
     *
     * @param options
     * @return instance of the network object
     */
    public AbstractNetwork setTrackingAdapterOptions(TrackingAdapterOptions options) {
        this.mTrackingAdapterOptions = options;

        return this;
    }
    /**
     * Starts and configures the network with the options set.
     *
     * @param context
     * @param container
     */
    public abstract void initNetwork(Context context, Container container);
    /**
     * Called by NetworkController on every registered network after initNetwork has run on all of
     * them.
     */
    public abstract void postInitNetwork();

    /**
     * Used for updating channel data in the submodules
     *
     * @param channel
     */
    public abstract void updateChannel(D360Channel channel);

    /**
     * Used for shutting down network and removing it from further use.
     */
    public abstract void shutdown();
}
