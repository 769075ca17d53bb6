/*
 * Event sink a network exposes; NetworkController forwards logged events and flush requests to it.
 */
package com.zenleren.sdk.network;

import com.zenleren.sdk.network.models.Event;

/**
 * Tracking adapter interface class.
 */
public interface TrackingAdapter {

    void logEvent(Event event);
    void flushAllEvents();
    void shutdown();
}
