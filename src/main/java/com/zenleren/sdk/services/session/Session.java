package com.zenleren.sdk.services.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Session.
 * A session contains all the data and methods relative to its content.
 */
public class Session {

    /**
     * The Start Time of the session.
     */
    private long mStartTime;

    /**
     * The Time from which the session is suspended, if it is.
     */
    private long mSuspendTime;

    /**
     * The Close Time of the session.
     */
    private long mCloseTime;

    /**
     * The random string that represents the session for this device or user.
     */
    private final String mId;

    /**
     * Key to use in the JSON object for the session ID.
     */
    private static final String ID = "SessionId";

    /**
     * Key to use in the JSON object for the start time.
     */
    private static final String START_TIME = "SessionStartTime";

    /**
     * Key to use in the JSON object for the time when it was suspended.
     */
    private static final String SUSPEND_TIME = "SessionSuspendTime";

    /**
     * Key to use in the JSON object for the time when it was closed.
     */
    private static final String CLOSE_TIME = "SessionCloseTime";


    /**
     * Instantiate a session with an ID, and its Start Time. The Suspend Time is
     * initialized to the Start Time.
     *
     * @param id        The random string that represents the session for this device or user
     * @param startTime The Start Time of the session
     */
    public Session(String id, Long startTime) {
        mStartTime = startTime;
        // The suspend time starts equal to the start time, so a fresh session with a start time
        // above 0 already reports isSuspended() as true.
        mSuspendTime = startTime;
        mId = id;
    }

    /**
     * Set the Start Time of the session.
     *
     * @param time The Start Time of the session.
     */
    public void setStartTime(long time) {
        mStartTime = time;
    }

    /**
     * Get the Start Time of the session.
     *
     * @return The Start Time of the session.
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Set the Suspend Time of the session.
     *
     * @param time The Suspend Time of the session.
     */
    public void setSuspendTime(long time) {
        mSuspendTime = time;
    }

    /**
     * Get the Suspend Time of the session.
     *
     * @return The Suspend Time of the session.
     */
    public long getSuspendTime() {
        return mSuspendTime;
    }

    /**
     * Set the Close Time of the session.
     *
     * @param time The Close Time of the session.
     */
    public void setCloseTime(long time) {
        mCloseTime = time;
    }

    /**
     * Get the Close Time of the session.
     *
     * @return The Close Time of the session.
     */
    public long getCloseTime() {
        return mCloseTime;
    }

    /**
     * Get the session ID.
     *
     * @return The session ID.
     */
    public String getId() {
        return mId;
    }

    /**
     * Tell whether the session is started or not.
     *
     * @return Whether the session is started or not. If it is started, it should have a startTime > 0.
     */
    public boolean isStarted() {
        // A start time of 0 means not started; constructor and setter accept any value, including
        // 0 or negative.
        return mStartTime > 0;
    }

    /**
     * Tell whether the session is suspended or not.
     *
     * @return {@code True} if the session has been suspended, otherwise return {@code false}.
     */
    public boolean isSuspended() {
        return mSuspendTime > 0;
    }

    /**
     * Tell whether the session is closed or not.
     *
     * @param now The current time.
     * @return {@code True} if the session has been closed, otherwise return {@code false}.
     */
    public boolean isClosed(Long now) {
        // A close time of 0 means "not scheduled"; otherwise the session counts as closed once now
        // reaches it, e.g. closeTime 1000 and now 1000 is closed.
        return mCloseTime != 0 && mCloseTime <= now;
    }

    /**
     * Tells whether or not the session is timed out (if it has been suspended for too long).
     *
     * @param currentTime the current time (passed in as argument so that all calls in a specific action use the same
     *                    time).
     * @param timeout     duration of a session, in milliseconds, before it times out
     * @return {@code true}, if the session reached the end of the backgrounding timeout, otherwise {@code false}
     */
    public boolean isTimeOut(Long currentTime, int timeout) {
        // Measured from the suspend time, e.g. suspended at 10,000 with a 1,800,000 ms timeout
        // times out at 1,810,000 inclusive. A long overflow is possible only with extreme suspend
        // times.
        return currentTime >= mSuspendTime + timeout;
    }

    /**
     * Creates a new JSON object representing the session.
     *
     * @return The JSON object representing the session.
     * @throws JSONException if a value cannot be put in the JSON object.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject content = new JSONObject();
        content.put(ID, mId);
        content.put(START_TIME, mStartTime);
        content.put(SUSPEND_TIME, mSuspendTime);
        content.put(CLOSE_TIME, mCloseTime);
        return content;
    }

    @Override
    public String toString() {
        // Falls back to the default Object string if JSON building fails, so the result is never
        // null but may not parse back.
        String s = super.toString();
        try {
            s = toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Creates a new Session object from its JSON String.
     *
     * @param sessionString The Session as a JSON String.
     * @return The session created from its JSON String.
     */
    public static Session fromString(String sessionString) {
        Session session = null;
        try {
            JSONObject obj = new JSONObject(sessionString);
            // Returns null unless both id and start time are present; malformed JSON also returns
            // null after logging the stack trace.
            if (obj.has(ID) && obj.has(START_TIME)) {
                String id = obj.getString(ID);
                long startTime = obj.getLong(START_TIME);
                session = new Session(id, startTime);
                if (obj.has(SUSPEND_TIME)) {
                    long suspendTime = obj.getLong(SUSPEND_TIME);
                    session.setSuspendTime(suspendTime);
                    // The close time is read only when a suspend time is present; otherwise it
                    // stays 0, meaning not closed.
                    if (obj.has(CLOSE_TIME)) {
                        long closeTime = obj.getLong(CLOSE_TIME);
                        session.setCloseTime(closeTime);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return session;
    }

}
