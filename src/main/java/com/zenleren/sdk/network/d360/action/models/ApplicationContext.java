/*
 * Holds the app's current foreground or background state, which stays null until first set;
 * dispatchers treat null as not foreground.
 */
package com.zenleren.sdk.network.d360.action.models;

public class ApplicationContext {

    public enum ApplicationState {
        FOREGROUND,
        BACKGROUND
    }

    private ApplicationState mApplicationState;

    public ApplicationState getApplicationState() {
        return mApplicationState;
    }

    public void setApplicationState(ApplicationState applicationState) {
        mApplicationState = applicationState;
    }

}
