/*
 * Receives app-wide open and close transitions from AppActivityWatcher.
 */
package com.zenleren.sdk.services.appactivity;

public interface AppStateCallback {
    void onAppOpened();
    void onAppClosed();
}
