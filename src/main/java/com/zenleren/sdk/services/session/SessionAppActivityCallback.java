package com.zenleren.sdk.services.session;

import com.zenleren.sdk.services.appactivity.AppStateCallback;

/**
 * Controller dealing with the app's activity and sessions. When the app is launched
 * or returns to foreground, it resumes the current session or creates a new one.
 * When the app closes, it suspends the session, so that it is automatically closed
 * if no activity happens until a significant period of time (30 minutes by default).
 */
public class SessionAppActivityCallback implements AppStateCallback {

    /**
     * Instance of SessionController associated with this class.
     */
    private SessionController mSessionCtrl;

    /**
     * Instantiate the default SessionAppActivityCallback, with the concerned SessionController.
     *
     * @param sessionCtrl Instance of SessionController associated with this class.
     */
    public SessionAppActivityCallback(SessionController sessionCtrl) {
        mSessionCtrl = sessionCtrl;
    }

    /**
     * Called when the App comes back to the foreground.
     */
    @Override
    public void onAppOpened() {
        // Resumes, reloads or creates a session on each return to the foreground.
        mSessionCtrl.start();
    }

    /**
     * Called when the App closes and goes to the background.
     */
    @Override
    public void onAppClosed() {
        // Suspend assumes start() ran before, because it dereferences the current session without
        // a null check.
        mSessionCtrl.suspend();
    }
}
