package de.brareza.app.models.login;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import de.brareza.app.Lotto24Application;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.security.KeyStoreHandler;
import de.brareza.app.security.KeyStoreHandlerException;
import de.brareza.app.utilities.log.AppLog;
import de.brareza.app.utilities.network.RequestManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The {@link LoginManager} class provides methods to log in.
 */
public class LoginManager {
    /**
     * The keystore handler is created once per manager and supplies the cookie and credentials for
     * getUserInfo and logIn.
     */
    private static final String TAG = LoginManager.class.getSimpleName();
    private final UserCredentials userCredentials;
    private final KeyStoreHandler keyStoreHandler;

    /**
     * Prefix and postfix markers for scraping the first and last name out of the profile page
     * HTML.
     */
    private static final String NAME_PREFIX = "<strong>Vorname:</strong><span>";
    /**
     * ".*" is greedy but does not cross line breaks, so a match runs to the last "</span>" on the
     * same line.
     */
    private static final String NAME_PATTERN = NAME_PREFIX + ".*</span>";
    private static final String NAME_POSTFIX = "</span>";

    private static final String SURNAME_PREFIX = "<strong>Nachname:</strong><span>";
    private static final String SURNAME_PATTERN = SURNAME_PREFIX + ".*</span>";
    private static final String SURNAME_POSTFIX = "</span>";

    private static final String WEBSHOP_PROFILE_URL = Lotto24Screen.PERSONLICHE_DATEN.getName();

    /**
     * Gets saved user credentials from keystore
     *
     * @return saved UserCredentials
     * @throws KeyStoreHandlerException propagated exception from internal service
     */
    public static UserCredentials getStoredCredentials() throws KeyStoreHandlerException {
        // Creates a new handler on each call, so values are read from storage at call time.
        KeyStoreHandler keyStoreHandler = new KeyStoreHandler();
        return new UserCredentials(keyStoreHandler.getLogin(), keyStoreHandler.getPassword(), keyStoreHandler.getCookie());
    }

    public static boolean hasUserCredentialsStored() throws KeyStoreHandlerException {
        KeyStoreHandler keyStoreHandler = new KeyStoreHandler();
        // True if the keystore holds any element at all, not necessarily a complete set of
        // credentials.
        return keyStoreHandler.hasElements();
    }

    /**
     * Instantiates a login manager for given user credentials
     * @param userCredentials instance of UserCredentials
     * @return login manager for given credentials
     * @throws KeyStoreHandlerException propagated exception from internal service
     */
    public static LoginManager newInstance(UserCredentials userCredentials) throws KeyStoreHandlerException {
        return new LoginManager(userCredentials);
    }

    /**
     * Saves given credentials to keystore
     * @param userCredentials credentials to be saved
     * @throws KeyStoreHandlerException propagated exception from internal service
     */
    public static void saveCredentials(UserCredentials userCredentials) throws KeyStoreHandlerException{
        // The three values are written one after another; if one write throws, the ones before it
        // stay saved.
        KeyStoreHandler handler = new KeyStoreHandler();
        handler.setLogin(userCredentials.getLogin());
        handler.setPassword(userCredentials.getPassword());
        handler.setCookie(userCredentials.getCookies());
    }

    private LoginManager(UserCredentials userCredentials) throws KeyStoreHandlerException {
        this.userCredentials = userCredentials;
        this.keyStoreHandler = new KeyStoreHandler();
    }

    /**
     * Fetches user details from lotto server
     * @return UserInfo for current user
     * @throws KeyStoreHandlerException propagated exception from internal service
     * @throws IOException propagated exception from internal service
     */
    public UserInfo getUserInfo() throws KeyStoreHandlerException, IOException {
        String cookie;
        try {
            // Any exception is wrapped as KeyStoreHandlerException, so callers deal with only one
            // type of failure.
            cookie = keyStoreHandler.getCookie();
        } catch (Exception e) {
            throw new KeyStoreHandlerException(e);
        }

        String response;
        try {
            StringBuilder requestUrlBuilder = new StringBuilder(Lotto24Constants.getBaseUrl());
            // The session is passed as a ";jsessionid=" path parameter; a null cookie is appended
            // as the text "null".
            requestUrlBuilder.append(WEBSHOP_PROFILE_URL).append(";jsessionid=").append(cookie);
            response = RequestManager.getInstance().getRequest(requestUrlBuilder.toString());
        } catch (IOException e) {
            AppLog.e(TAG, "Exception when fetching user details data", e);
            throw new IOException("Problems when fetching user data", e);
        }
        // The result is the shared UserInfo singleton, and scraping overwrites the stored name and
        // surname, with null when not found.
        UserInfo userInfo = extractUserNameFromResponse(response);

        return userInfo;
    }

    /**
     * Logs user in
     * @return cookie in response
     * @throws KeyStoreHandlerException propagated exception from internal service
     */
    public String logIn() throws KeyStoreHandlerException {
        String cookie = null;

        AppLog.d(TAG, "logIn");

        // use the cookie from the key-store if present, otherwise get it from the server
        if (keyStoreHandler.getCookie() != null) {
            // get cookie from key-store
            AppLog.d(TAG, "Using saved cookie!");
            cookie = keyStoreHandler.getCookie();
        }
        else {
            // get cookie from server
            //the content resolver is used to communicate with the content provider (our interface in the local database)
            ContentResolver cR = Lotto24Application.getStaticApplicationContext().getContentResolver();
            // The login and password travel as selection arguments to the content provider at the
            // path "/33".
            String[] selectionArgs = {keyStoreHandler.getLogin(), keyStoreHandler.getPassword()};
            Cursor cursor = cR.query(Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/33"), null, null, selectionArgs, null);
            // fromCursor returns null for an empty cursor, so getCookie below throws
            // NullPointerException on an empty result, and close throws if query returned null.
            LoginInfo loginInfo = LoginInfo.fromCursor(cursor, LottoStorage.SimpleRESTRequestType.LOGIN);
            cursor.close();
            cookie = loginInfo.getCookie();
        }

        return cookie;

    }

    /**
     * Saves new cookie to keystore
     * @param jSessionId new cookie value
     * @throws KeyStoreHandlerException propagated exception from internal service
     */
    public void updateCookie(final String jSessionId) throws KeyStoreHandlerException {
        keyStoreHandler.setCookie(jSessionId);
    }

    private UserInfo extractUserNameFromResponse(String response) {
        // pattern compilation for user name
        Pattern pattern = Pattern.compile(NAME_PATTERN);
        // find a name in response
        Matcher matcher = pattern.matcher(response);
        String name = null;
        if (matcher.find()) {
            // create a substring and remove prefix and postfix from result
            name = matcher.group().replace(NAME_PREFIX, "").replace(NAME_POSTFIX,"");
        }

        // pattern compilation for user surname
        pattern = Pattern.compile(SURNAME_PATTERN);
        // find a surname in response
        matcher = pattern.matcher(response);
        String surname = null;
        if (matcher.find()) {
            // create a substring and remove prefix and postfix from result
            surname = matcher.group().replace(SURNAME_PREFIX, "").replace(SURNAME_POSTFIX,"");
        }

        // store surname and name in user info and return results object
        final UserInfo userInfo = UserInfo.getInstance();
        userInfo.setName(name);
        userInfo.setSurname(surname);

        return userInfo;
    }
}
