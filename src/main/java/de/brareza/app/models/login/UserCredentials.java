/*
 * Holds one user's login data immutably: all three fields are final and set only by the
 * constructors, with the shorter one delegating to the longer. toString prints the login and only
 * whether a cookie exists, for example "login: x, cookie: false" for the two-argument form.
 */
package de.brareza.app.models.login;

/**
 * The user's login, password and session cookie as kept in the key store. The two-argument form
 * leaves the cookie null, so the next login asks the server for a new session.
 */
public class UserCredentials {
    private final String login;
    private final String password;
    private final String cookies;

    public UserCredentials(String login, String password) {
        this(login, password, null);
    }

    public UserCredentials(String login, String password, String cookies) {
        this.login = login;
        this.password = password;
        this.cookies = cookies;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getCookies() {
        return cookies;
    }

    @Override
    public String toString() {
        // the password and the session stay out of log lines
        return "login: " + login + ", cookie: " + (cookies != null);
    }
}
