package com.zenleren.sdk;

import android.app.IntentService;
import android.content.Intent;

import com.zenleren.sdk.utils.D360Logger;

import java.util.HashMap;

public class D360BackgroundService extends IntentService {
    /**
     * For logging purposes
     */
    private static final String LOG_PREFIX = "D360BackgroundService";

    /**
     * The different action handlers available to this background service
     */
    private static final HashMap<String, BackgroundActionHandler> sBackgroundActionHandlers = new HashMap<>();

    /**
     * Adding a background action handler to this background service
     * @param intentAction
     * @param obj
     */
    public static void addBackgroundActionHandler(String intentAction, BackgroundActionHandler obj){
        // Registering the same action again replaces the earlier handler.
        sBackgroundActionHandlers.put(intentAction, obj);
    }

    /**
     * Removing a background action handler from this background service
     * @param intentAction
     */
    public static void removeBackgroundActionHandler(String intentAction){
        sBackgroundActionHandlers.remove(intentAction);
    }

    /**
     * Used to create instances of this Service
     */
    public D360BackgroundService() {
        // The name only labels the worker thread.
        super("com.zenleren.sdk.BackgroundActionHandler");
    }

    public D360BackgroundService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Checking if there was any action to perform in the background
        String action = workIntent.getAction();
        // Intents without an action, or with no registered handler, are dropped without error.
        if(action != null){
            try {
                // The background action to perform
                D360Logger.i("[" + LOG_PREFIX + "#onHandleIntent] Action to perform in the background: " + action);

                // Only actions with a registered handler are handled
                if(sBackgroundActionHandlers.containsKey(action)){
                    D360Logger.i("[" + LOG_PREFIX + "#onHandleIntent] Handler available for action: " + action);
                    sBackgroundActionHandlers.get(action).onHandleIntent(workIntent);
                }
            }
            catch (Exception e){
                D360Logger.e("[" + LOG_PREFIX + "#onHandleIntent] Exception caught in the background service. Message: " + e.getMessage());
            }
        }
    }

    public interface BackgroundActionHandler{
        void onHandleIntent(Intent intent);
    }
}
