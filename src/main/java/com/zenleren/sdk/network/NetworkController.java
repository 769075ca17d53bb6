/*
 * Keeps one AbstractNetwork per name and passes each SDK-level call on to every stored network.
 * addNetwork attaches the given options to the network before storing it, so options set earlier
 * on the network are replaced. initNetwork, postInitNetwork, updateChannel and shutDownNetworks
 * call the network itself, while logEvent and flushAllEvents go to each network's TrackingAdapter
 * and skip networks that have none yet.
 */
package com.zenleren.sdk.network;

import android.content.Context;

import com.zenleren.sdk.D360Channel;
import com.zenleren.sdk.core.Container;
import com.zenleren.sdk.network.models.Event;
import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registered tracking networks and dispatches calls to them.
 */
public class NetworkController {
    private static final String LOG_PREFIX = "NetworkController";
    /**
     * Keyed by getNetworkName(); a HashMap, so networks are visited in no fixed order, and adding
     * a second network with the same name replaces the first.
     */
    private final Map<String, AbstractNetwork> mNetworks;

    public NetworkController() {
        this.mNetworks = new HashMap<>();
    }

    public void addNetwork(AbstractNetwork network, TrackingAdapterOptions connectorOptions) {
        if (network != null) {
            if (network.getNetworkName() != null) {
                network.setTrackingAdapterOptions(connectorOptions);
                // The name is read again here, so a network whose name changes between the check
                // and this call is stored under the second value.
                mNetworks.put(network.getNetworkName(), network);
            } else {
                D360Logger.e("[" + LOG_PREFIX + "#addNetwork()] Trying add tracking network without name");
            }
        } else {
            D360Logger.e("[" + LOG_PREFIX + "#addNetwork()] Trying add null as tracking network");
        }
    }

    public AbstractNetwork getNetwork(String networkName) {
        return mNetworks.get(networkName);
    }

    public void initNetwork(Context context, Container diContainer) {
        for (Map.Entry<String, AbstractNetwork> entry : mNetworks.entrySet()) {
            D360Logger.i("[" + LOG_PREFIX + "#initNetwork()] Starting the " + entry.getKey() + " tracking network");
            entry.getValue().initNetwork(context, diContainer);
        }
    }

    public void postInitNetwork() {
        for (AbstractNetwork network : mNetworks.values()) {
            network.postInitNetwork();
        }
    }

    /**
     * A network added but not yet given an adapter (for example before initNetwork sets one)
     * silently drops the event.
     */
    public void logEvent(Event event) {
        for (AbstractNetwork network : mNetworks.values()) {
            TrackingAdapter trackingAdapter = network.getTrackingAdapter();
            if (trackingAdapter != null) {
                trackingAdapter.logEvent(event);
            }
        }
    }

    public void flushAllEvents() {
        for (AbstractNetwork network : mNetworks.values()) {
            TrackingAdapter trackingAdapter = network.getTrackingAdapter();
            if (trackingAdapter != null) {
                trackingAdapter.flushAllEvents();
            }
        }
    }

    public void shutDownNetworks() {
        for (AbstractNetwork network : mNetworks.values()) {
            network.shutdown();
        }
    }

    public void updateChannel(D360Channel channel) {
        for (AbstractNetwork network : mNetworks.values()) {
            network.updateChannel(channel);
        }
    }
}
