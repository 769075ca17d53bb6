package de.brareza.app.models.login;

import de.brareza.app.utilities.Preferences;

/**
 * The UserInfo model which stores cookie, user's name and surname.
 */
public class UserInfo {
    private static final String USER_NAME = "user.name";
    private static final String USER_SURNAME = "user.surname";
    private static final String USER_COOKIE = "user.cookie";
    private static final String RELOGIN = "user.relogin";
    private static final String TEMPORARY_SESSION = "temporary.session";

    /**
     * Lazily created singleton with double-checked locking. The field is not volatile, so safe
     * publication rests on this lock.
     */
    private static UserInfo instance = null;
    private static final Object lock = new Object();

    /**
     * Not used; the relogin flag is kept in Preferences instead.
     */
    private boolean relogin;

    public static synchronized void clearTemporarySession(){
        // Storing null is what makes hasTemporarySession return false.
        Preferences.putString(TEMPORARY_SESSION, null);
    }

    /**
     * Singleton for getting user info
     * @return a user info instance
     */
    public static UserInfo getInstance() {
        // State lives in Preferences, so every instance sees the same data; the singleton only
        // saves repeated construction.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }

        return instance;
    }

    public static String getTemporarySession() {
        return Preferences.getString(TEMPORARY_SESSION);
    }

    public static synchronized void setTemporarySession(String temporarySession) {
        Preferences.putString(TEMPORARY_SESSION, temporarySession);
    }

    public static synchronized boolean hasTemporarySession(){
        // Counts any non-null value, including an empty string, as a session.
        return getTemporarySession() != null;
    }

    private UserInfo() {
    }

    private UserInfo(String name, String surname) {
        Preferences.putString(USER_NAME, name);
        Preferences.putString(USER_SURNAME, surname);
    }

    /**
     * getter method for cookie
     *
     * @return the cookie
     */
    public String getCookie() {

        return Preferences.getString(USER_COOKIE);
    }

    /**
     * setter method for cookie
     *
     * @param cookie the cookie to set
     */
    public void setCookie(String cookie) {
        Preferences.putString(USER_COOKIE, cookie);
    }

    /**
     * getter method for name
     *
     * @return the name
     */
    public String getName() {

        return Preferences.getString(USER_NAME);
    }

    /**
     * setter method for name
     *
     * @param name the name to set
     */
    public void setName(String name) {
        Preferences.putString(USER_NAME, name);
    }

    /**
     * getter method for relogin
     *
     * @return the relogin
     */
    public boolean getRelogin() {

        return Preferences.getBoolean(RELOGIN);
    }

    /**
     * setter method for relogin
     *
     * @param relogin the relogin flag to set
     */
    public void setRelogin(boolean relogin) {
        Preferences.putBoolean(RELOGIN, relogin);
    }

    /**
     * getter method for surname
     *
     * @return the surname
     */
    public String getSurname() {

        return Preferences.getString(USER_SURNAME);
    }

    /**
     * setter method for surname
     *
     * @param surname the surname to set
     */
    public void setSurname(String surname) {
        Preferences.putString(USER_SURNAME, surname);
    }

    /**
     * Check if {@link UserInfo} instance has all user data
     *
     * @return {@code true} if contains all data, {@code false} otherwise
     */
    public boolean hasData() {
        // check if all required data are in place
        return getName() != null && getSurname() != null;
    }

    /**
     * Clears the user data but leaves the temporary session alone; use clearTemporarySession for
     * that.
     */
    public void reset() {
        setName(null);
        setSurname(null);
        setCookie(null);
        setRelogin(false);
    }
}
