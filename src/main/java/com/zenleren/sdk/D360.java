package com.zenleren.sdk;

import android.app.Activity;
import android.content.Context;

import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.NetworkController;
import com.zenleren.sdk.network.d360.D360TrackingAdapter;
import com.zenleren.sdk.network.d360.D360TrackingNetwork;
import com.zenleren.sdk.services.appactivity.AppActivityWatcher;
import com.zenleren.sdk.utils.D360Logger;

/**
 * The core of the SDK that will be available through this static class
 *
 * @version 3.1.3
 */
public class D360 {

    /**
     * Getting the sdk version name
     */
    public static final String SDK_VERSION_NAME = "3.1.3";

    /**
     * For logging purposes
     */
    private static final String LOG_PREFIX = "D360";

    /**
     * Initializing the SDK with the options specified
     *
     * @param sdkOptions
     * @param context
     */
    public static void init(D360Options sdkOptions, Context context) {
        // Checking if the SDK was already initialized
        if(!SdkCore.getInstance().isInitialized()){
            // Options and context must be set before init, which uses them.
            SdkCore.getInstance().setSkdOptions(sdkOptions).setContext(context).init();
        }
        else {
            // Repeated init calls are ignored, and the first options stay in force.
            D360Logger.e("["+LOG_PREFIX+"#init()] The SDK was already started. Ignoring method call.");
        }
    }

    /**
     * Forwards the resume of an activity to the application activity watcher.
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        // Every lifecycle forwarder checks initialization first, because the service lookup
        // depends on init having run.
        if(SdkCore.getInstance().isInitialized()) {
            ((AppActivityWatcher) SdkCore.getInstance().getService("AppActivityWatcher")).onResume(activity);
        }
        else {
            D360Logger.e("[" + LOG_PREFIX + "#onResume()] Ignoring this call. SDK is not initialized.");
        }
    }

    /**
     * Used for when an activity is stopped
     *
     * @param activity the activity that stopped
     */
    public static void onStop(Activity activity) {
        if(SdkCore.getInstance().isInitialized()) {
            ((AppActivityWatcher) SdkCore.getInstance().getService("AppActivityWatcher")).onStop(activity);
        }
        else {
            D360Logger.e("[" + LOG_PREFIX + "#onStop()] Couldn't stop SDK before SDK initialisation.");
        }
    }

    /**
     * Sets the URL of the tracking API
     * @param url the URL to be used by the tracking services
     */
    public static void setApiUrl(String url){
        if(SdkCore.getInstance().isInitialized()) {
            // The cast and the lookup by the "360 Tracking" name assume init registered that
            // network with a D360TrackingAdapter.
            D360TrackingNetwork trackingNetwork = (D360TrackingNetwork) ((NetworkController) SdkCore.getInstance().getService("NetworkController")).getNetwork("360 Tracking");
            D360TrackingAdapter trackingAdapter = (D360TrackingAdapter) trackingNetwork.getTrackingAdapter();
            trackingAdapter.setApiUrl(url);
        }
        else {
            D360Logger.e("[" + LOG_PREFIX + "#setApiUrl()] Ignoring this call. SDK is not initialized.");
        }
    }

    /**
     * @return the sdk options that were given when initialized
     */
    public static D360Options getSdkOptions(){
        // May return nothing useful when called before init.
        return SdkCore.getInstance().getSdkOptions();
    }

    /**
     * You can do this if you don't want to use the default.
     *
     * @param channel the channel you want to switch to
     */
    public static void updateChannel(D360Channel channel){
        // The channel can only be updated once the SDK is initialized
        if(SdkCore.getInstance().isInitialized()){
            ((NetworkController) SdkCore.getInstance().getService("NetworkController")).updateChannel(channel);
        }
        else {
            D360Logger.e("["+LOG_PREFIX+"#updateChannel()] Couldn't updateChannel before SDK initialisation.");
        }
    }

    /**
     * The service to access all the available tracking calls for events from your application.
     *
     * @return the events services to communicate with the SDK
     */
    public static D360EventService events() {
        // Each accessor returns a new, stateless-looking wrapper, so callers need not keep the
        // instance.
        return new D360EventService();
    }

    /**
     * The service to access all the methods to identify and track user specific data and actions.
     *
     * @return the user services to communicate with the SDK
     */
    public static D360UserService users() {
        return new D360UserService();
    }

    /**
     * The service to access all the push related methods.
     *
     * @return the push services to communicate with the SDK
     */
    public static D360PushService push() {
        return new D360PushService();
    }

    /**
     * The service to access all the methods to track the usage of provided links and urls.
     *
     * @return the URL services to communicate with the SDK
     */
    public static D360UrlService urls() {
        return new D360UrlService();
    }
}
