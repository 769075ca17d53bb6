/*
 * Tracks whether the app is in the foreground or background by writing the open and close
 * callbacks into one shared ApplicationContext held by a lazily created singleton;
 * getApplicationContext hands out that same instance, so readers see later state changes.
 */
package com.zenleren.sdk.network.d360.action.context;

import com.zenleren.sdk.network.d360.action.models.ApplicationContext;
import com.zenleren.sdk.services.appactivity.AppStateCallback;

public class ContextObserver implements AppStateCallback {


    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees the instance is created exactly once.
     */
    private static class InstanceHolder {
        public static final ContextObserver sInstance = new ContextObserver();
    }

    public static ContextObserver getInstance() {
        return InstanceHolder.sInstance;
    }

    private ApplicationContext mApplicationContext = new ApplicationContext();

    private ContextObserver() {
    }

    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    @Override
    public void onAppOpened() {
        mApplicationContext.setApplicationState(ApplicationContext.ApplicationState.FOREGROUND);
    }

    @Override
    public void onAppClosed() {
        mApplicationContext.setApplicationState(ApplicationContext.ApplicationState.BACKGROUND);
    }
}
