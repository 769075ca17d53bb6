/*
 * Holds app-wide constants: web shop paths, HTTP header, cookie and form field names, game names
 * and number limits, intent and preference keys, ad and push channel identifiers, and one mutable
 * base URL. Apart from that URL, everything is a compile-time constant. The private constructor
 * stops the class from being instantiated.
 */
package de.brareza.app.constants;

public class Lotto24Constants {

    public static final boolean DEBUG_MODE_ENABLED = false;

    /**
     * Null until setBaseUrl is called, so getBaseUrl returns null before then; the field is static
     * and access to it is not synchronized.
     */
    public static String sBaseUrl = null;

    public static final String PREFERENCES_NAME = "pref";

    public static final String SCHEMA = "de.brareza.app";

    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    /**
     * Standard default ports for the two schemes above.
     */
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;

    public static final String LOTTO_LOGIN_PAGE_URL = "/webshop/j_acegi_security_check";
    /**
     * Query parameter sent with the login so that after success the server redirects to the
     * profile overview.
     */
    public static final String LOTTO_LOGIN_PAGE_REDIRECT = "spring-security-redirect=/common/profile/overview.htm";

    public static final String WEBSHOP_HOME = "/webshop/home.htm" ;
    public static final String COOKIE_HEADER_NAME = "Set-Cookie";
    public static final String LOCATION_HEADER_NAME = "Location";
    public static final String BASKET_ITEM_COUNT_HEADER = "Lotto24BasketItemsCount";
    public static final String COOKIE_ID_PARAM = "JSESSIONID";
    /**
     * Path-parameter form of the session id, placed in a URL rather than sent as a cookie.
     */
    public static final String SESSION_IDENTIFIER = ";jsessionid=";
    public static final String LOGIN_FAILED_LOCATION = "loginFailed.htm";

    public static final String PARAM_NAME_USERNAME = "j_username";
    public static final String PARAM_NAME_PASSWORD = "j_password";
    public static final String TICKET_SAVED = "ticket_saved";

    /**
     * Date pattern: full weekday name and a comma, then a two-digit day, a two-digit month and a
     * four-digit year separated by dots.
     */
    public static final String DATE_FORMAT_EEEE_DD_MM_YYYY = "EEEE, dd.MM.yyyy";

    public static final String LOTTO_VOLLSYSTEM_GAME_NAME = "LOTTO_VOLLSYSTEM";
    public static final String LOTTO_6_OF_49_GAME_NAME = "LOTTO_6_OF_49";
    public static final String EJP_GAME_NAME = "JACKPOT";
    public static final String GLS_GAME_NAME = "GLUCKSSPIRALE";

    public static final int RESULT_DELETED = 2;

    /**
     * Numbers per board: six for lotto, and five main numbers plus two stars for the jackpot game.
     */
    public static final int MAX_NUMBERS_IN_LOTTO_GAME = 6;

    public static final int MAX_NUMBERS_IN_JACKPOT_GAME = 5;

    public static final int MAX_STARS_IN_JACKPOT_GAME = 2;

    public static final String GAME_NAME = "GAME_NAME";

    public static final String EVENT_REGISTRATION = "5g4k8s";
    public static final String EVENT_PURCHASE = "y3oor5";
    public static final String EVENT_INITIAL_PURCHASE = "fb5ilt";
    public static final String INITIAL_PURCHASE = "INITIAL_PURCHASE";

    //Intent keys and values
    public static final String TICKET_ID = "ticket_id";

    //Intent keys and values
    public static final String IK_LOTTO_GAME_MODE = "GAME_MODE";
    public static final String IK_NUM_TO_SELECT = "NUMBERS_TO_SELECT";
    public static final String IK_BOARD_ID = "BOARD_ID";
    public static final String IK_STARTING_TICKET_PAGE = "STARTING_TICKET_PAGE";
    public static final String IK_TITLE = "TITLE";

    //Preference keys
    public static final String BOARD_DETAIL_TIP_SHOWN = "BOARD_DETAIL_TIP_SHOWN";
    public static final String GLUCKSCHEIN_TIP_SHOWN = "GLUCKSCHEIN_TIPP_SHOWN";

    /**
     * These keys contain spaces, so they must be matched exactly when read back.
     */
    public static final String IK_TAB_SELECTED = "Tab selected";
    public static final String IK_FROM_HOMESCREEN = "from homescreen";
    public static final String IK_JACKPOT_STRING = "Jackpot";
    public static final String IK_LOTTO_SYSTEMS = "Lotto systems";
    public static final String IK_TICKET_NUMBER = "Ticket number";

    public static final String DEVICE_SAMSUNG_GALAXY_MINI_S3 = "GT-I8190N";
    public static final String DEVICE_HTC_ONE_V_NAME = "HTC One V";
    public static final String DEVICE_MOTOROLA_RAZR_XT_910_NAME = "XT910";

    public static final String LOTTO_AD="LOTTO";
    public static final String ANDROID_AD="android";
    public static final String GLS_AD="GLS";
    public static final String EJP_AD="EJP";
    public static final String BASE_URL_PROPERTY = "base.url";

    public static final String OPTOUT = "OPTOUT";

    public static final String CUSTOMER_TYPE_NEW = "new";
    public static final String CUSTOMER_TYPE_EXISTING = "existing";

    /**
     * Chosen by TeaserAnimation.animate(); NONE has no case there and runs no animation.
     */
    public enum AnimationTypes {
        NONE,
        IN,
        OUT_AND_IN,
        OUT
    }

    /**
     * Push channel names. The number suffix of each jackpot channel matches the millions in the
     * same-named entry of PushJackpotAlarms, for example lotto.jackpot.5 and 5.000.000.
     */
    public interface PushChannels {
        String LOTTO_RESULT ="lotto.result";
        String EJP_RESULT ="ejp.result";

        String LOTTO_CUTOFF_1 ="lotto.cutoff.1";
        String EJP_CUTOFF_1 ="ejp.cutoff.1";

        String LOTTO_JACKPOT_5 ="lotto.jackpot.5";
        String LOTTO_JACKPOT_10 ="lotto.jackpot.10";
        String LOTTO_JACKPOT_15 ="lotto.jackpot.15";

        String EJP_JACKPOT_15 ="ejp.jackpot.15";
        String EJP_JACKPOT_30 ="ejp.jackpot.30";
        String EJP_JACKPOT_40 ="ejp.jackpot.40";
    }

    /**
     * Amounts are stored as strings with dots as thousands separators, so they cannot be parsed
     * directly as numbers.
     */
    public interface PushJackpotAlarms {
        String LOTTO_JACKPOT_5 = "5.000.000";
        String LOTTO_JACKPOT_10 = "10.000.000";
        String LOTTO_JACKPOT_15 = "15.000.000";

        String EJP_JACKPOT_15 = "15.000.000";
        String EJP_JACKPOT_30 = "30.000.000";
        String EJP_JACKPOT_40 = "40.000.000";
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    /**
     * Overwrites the shared base URL for every later caller of getBaseUrl.
     */
    public static void setBaseUrl(String mBaseUrl) {
        Lotto24Constants.sBaseUrl = mBaseUrl;
    }

    private Lotto24Constants() {

    }
}
