package com.zenleren.sdk.services.session;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenleren.sdk.storage.KeyValueStorage;
import com.zenleren.sdk.utils.D360Logger;
import com.zenleren.sdk.utils.DateUtil;

import java.util.UUID;

/**
 * This is a controller responsible for handling Session objects that represent the user's interaction with the app.
 * Sessions are the mechanics by which user activity can be analysed and segmented per visit.
 */
public class SessionController {

    public static final String INTENT_EVENT_NAME = "EventName";

    public static final String INTENT_SESSION = "SessionId";

    /**
     * Storage used to persist the session.
     */
    private KeyValueStorage mKeyValueStorage;

    /**
     * Current app Context.
     */
    private Context mContext;

    /**
     * Tag on which session is stored in the KeyValueStorage of the SDK.
     */
    private final String SESSION_STORAGE_KEY = "Session";

    /**
     * Backgrounding timeout, in milliseconds, after which a session times out. Default value is 30 minutes.
     */
    static final int DEFAULT_TIMEOUT = 1800000;

    /**
     * The session itself.
     */
    private Session mSession;

    /**
     * Duration to wait, after the app is backgrounded, before a session is timed out, in milliseconds.
     */
    private int mSessionBackgroundTimeout;

    /**
     * Prefix for the logs (debug purposes).
     */
    private static final String LOG_PREFIX = "SessionController";

    /**
     * Get the storage that should be used and instantiate the Session parameters.
     *
     * @param keyValueStorage The instance of "KeyValueStorage" to retrieve,
     *                        store and delete the KeyValues.
     * @param context         The current app context. This Session Controller is in charge of sending broadcasts.
     */
    public SessionController(KeyValueStorage keyValueStorage, Context context) {
        mKeyValueStorage = keyValueStorage;
        mContext = context;
        mSessionBackgroundTimeout = DEFAULT_TIMEOUT;
    }

    /**
     * Returns the timeout value currently set in the session controller.
     *
     * @return The timeout value set in the session controller, in milliseconds.
     */
    public int getSessionBackgroundTimeout() {
        return mSessionBackgroundTimeout;
    }

    /**
     * Sets in the session controller a new timeout value (in seconds).
     *
     * @param sessionBackgroundTimeout the new timeout value in seconds.
     */
    public void setTimeout(int sessionBackgroundTimeout) {
        if (sessionBackgroundTimeout < 0) {
            // Only negative values are rejected; 0 is accepted and makes a session time out as
            // soon as it is suspended.
            mSessionBackgroundTimeout = DEFAULT_TIMEOUT;
            // If the SessionBackgroundTimeout is not a valid integer, the default value is applied.
            // It is better to keep a normal activity monitoring
            // than to disable it if we have a wrong value set by the developers.
            String errMessage = "SessionBackgroundTimeout's value \""
                    + sessionBackgroundTimeout
                    + "\" is invalid. It should be an integer >= 0."
                    + " Default value is applied.";
            D360Logger.e("[" + LOG_PREFIX + "#setTimeout()] " + errMessage);

        } else {
            // Seconds are stored as milliseconds, e.g. 60 becomes 60000. Values above 2,147,483
            // overflow int.
            mSessionBackgroundTimeout = sessionBackgroundTimeout * 1000;
        }
    }

    /**
     * Start the controller which retrieve the latest session if it exists.
     * Create a new one if the session can't be retrieved.
     * Resume the session if it has been suspended.
     * This method is called when the app returns in the foreground.
     */
    public void start() {
        Long now = DateUtil.currentTime();

        // The stored copy is consulted only when there is no session in memory or its close time
        // has passed; a live session in memory is never reloaded.
        if (mSession == null || mSession.isClosed(now)) {
            String sessionString = mKeyValueStorage.getString(SESSION_STORAGE_KEY);

            // No session has been retrieved from the database. Create a new one.
            if (sessionString == null || Session.fromString(sessionString) == null) {
                create();
            }
            // There is a session stored.
            else {
                mSession = Session.fromString(sessionString);

                // If the retrieved session is timed out, destroy and create a new one.
                boolean isTimeOut = mSession.isTimeOut(now, mSessionBackgroundTimeout);
                if (isTimeOut) {
                    // end() must run before create(): it broadcasts the old session and removes it
                    // from storage while mSession still refers to it.
                    end();
                    create();
                }

                // The session is not timed out. Restart it.
                else {
                    // Restarting clears the close time but keeps the earlier suspend time, which
                    // stays above 0.
                    restart();
                }
            }

        } else if (mSession.isSuspended()) {
            // Restarts even an unexpired session in memory, clearing the close time set by
            // suspend().
            restart();
        }
    }

    /**
     * Create a new session and store it in the KeyValueStorage,
     * with its ID and its start time.
     * When a session is created, we broadcast an event to the registered listeners.
     */
    private void create() {
        Long now = DateUtil.currentTime();
        String sessionId = UUID.randomUUID().toString();
        mSession = new Session(sessionId, now);
        mKeyValueStorage.setString(SESSION_STORAGE_KEY, mSession.toString());
        // The broadcast carries the new session, so it must follow the assignment of mSession.
        sendBroadcast("d360_session_start");
        D360Logger.d("[" + LOG_PREFIX + "#create()] Session \"" + mSession.getId() + "\" created at " + DateUtil.fullTime(now));
    }

    /**
     * Suspends the current session because the app has been backgrounded.
     * This method is called when the app goes to the background.
     */
    public void suspend() {
        Long now = DateUtil.currentTime();
        mSession.setSuspendTime(now);
        // Close time is the moment the backgrounding timeout would expire, e.g. now plus 1,800,000
        // ms by default.
        mSession.setCloseTime(now + mSessionBackgroundTimeout);
        mKeyValueStorage.setString(SESSION_STORAGE_KEY, mSession.toString());
        D360Logger.d(
                "[" + LOG_PREFIX + "#suspend()] Session \"" + mSession.getId() + "\" suspended at " + DateUtil.fullTime(now)
        );
    }

    /**
     * Restarts a session not timed out, after returning from the background.
     */
    private void restart() {
        // 0 means no scheduled close, so isClosed() returns false until the next suspend.
        mSession.setCloseTime(0);
        mKeyValueStorage.setString(SESSION_STORAGE_KEY, mSession.toString());
        Long now = DateUtil.currentTime();
        D360Logger.d(
                "[" + LOG_PREFIX + "#restart()] Session \"" + mSession.getId() + "\" restarted at " + DateUtil.fullTime(now)
        );
    }

    /**
     * Ends the session because it has been timed out.
     * When a session is ended, we broadcast an event to the registered listeners.
     */
    private void end() {
        sendBroadcast("d360_session_end");
        // Only storage is cleared; the in-memory session stays until create() replaces it.
        mKeyValueStorage.remove(SESSION_STORAGE_KEY);
        D360Logger.d(
                "[" + LOG_PREFIX + "#end()] Session \"" + mSession.getId() + "\" ended because CloseTime was " + DateUtil.fullTime(mSession.getCloseTime())
        );
    }

    /**
     * Set directly the current active Session.
     *
     * @param session The current Session.
     */
    protected void setSession(Session session) {
        mSession = session;
    }

    /**
     * Returns the current active session, or the last active one if the session has been timed out and closed.
     *
     * @return the current session
     */
    public Session getSession() {
        // The session is not initialized, get the last one from the Storage.
        if (mSession == null) {
            // May still return null if nothing is stored or the stored string does not parse.
            String sessionString = mKeyValueStorage.getString(SESSION_STORAGE_KEY);
            if (sessionString != null) {
                mSession = Session.fromString(sessionString);
            }
        }

        return mSession;
    }

    private void sendBroadcast(String eventName) {
        Intent intent = new Intent("com.zenleren.SESSION_EVENTS");
        intent.putExtra(INTENT_EVENT_NAME, eventName);
        // The session travels as its JSON string; receivers rebuild it with Session.fromString.
        intent.putExtra(INTENT_SESSION, mSession.toString());

        // Local broadcast keeps session events inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Register a {@link SessionEventsReceiver} to receive the broadcast
     * sent by this controller when a session is started or ended.
     *
     * @param receiver     The {@link SessionEventsReceiver} to register. This controller is the sender of
     *                     the broadcasts, so this receiver should handle the received intents properly.
     * @param intentFilter The {@link IntentFilter} to filter the {@link Intent} received.
     * @return This instance of the Controller so that methods can be chained.
     */
    public SessionController registerReceiver(SessionEventsReceiver receiver, IntentFilter intentFilter) {
        // Receivers must be registered through this method to get the local broadcasts; global
        // registration does not receive them.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        return this;
    }

}
