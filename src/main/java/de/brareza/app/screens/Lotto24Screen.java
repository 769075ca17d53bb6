/*
 * Lists every screen the app can show, each paired with a lookup string and a type. NATIVE entries
 * carry a bare key such as "home", while every WEB entry carries a path starting with "/webshop/".
 * fromString turns a string received elsewhere into the matching constant, and getName and getType
 * read the pair back. All names in the list are distinct, so a string maps to at most one screen.
 */
package de.brareza.app.screens;

import de.brareza.app.utilities.log.L;

public enum Lotto24Screen {
    LOGIN("login", Lotto24ScreenType.NATIVE),
    LOGIN_REGISTER("login_register", Lotto24ScreenType.NATIVE),
    PROFILE("profile", Lotto24ScreenType.NATIVE),
    HOME("home", Lotto24ScreenType.NATIVE),
    LOTTO6OF49("lottonormal", Lotto24ScreenType.NATIVE),
    LOTTOVOLLSYSTEM("lottovollsystem", Lotto24ScreenType.NATIVE),
    LOTTOTEILSYSTEM("lottoteilsystem", Lotto24ScreenType.NATIVE),
    EUROJACKPOT("eurojackpot", Lotto24ScreenType.NATIVE),
	GLUCKSSPIRALE("glucksspirale", Lotto24ScreenType.NATIVE),
    DUOLOTTO("duolotto", Lotto24ScreenType.NATIVE),
    /**
     * Web paths are compared as whole strings, so a caller must pass the path exactly as listed
     * and not a full URL.
     */
    LOTTO6OF49_ERGEB("/webshop/product/lottonormal/result", Lotto24ScreenType.WEB),
    EUROJACKPOT_ERGEB("/webshop/product/eurojackpot/result", Lotto24ScreenType.WEB),
	GLUCKSSPIRALE_ERGEB("/webshop/product/gluecksspirale/result", Lotto24ScreenType.WEB),
    GESPIELTE_SCHEINE("/webshop/depot/ticketlist_current.htm", Lotto24ScreenType.WEB),
    GESPIELTE_SCHEINE_DETAILS("/webshop/depot/ticketDetails.htm", Lotto24ScreenType.WEB),
    HISTORIE_SCHEINE("/webshop/depot/ticketlist_historical.htm", Lotto24ScreenType.WEB),
    DEPOT("depot", Lotto24ScreenType.NATIVE),
    LUCKY_TICKET_DETAILS("luckyticketdetails", Lotto24ScreenType.NATIVE),

    IMPRESSUM("/webshop/common/imprint.htm", Lotto24ScreenType.WEB),
    AGBs("/webshop/common/terms_and_conditions.htm", Lotto24ScreenType.WEB),
    /**
     * Shares its path with AGBs but keeps the "#widerruf" fragment, so the two stay separate
     * constants and only the string with the fragment resolves here.
     */
    WIDERRUFSRECHT("/webshop/common/terms_and_conditions.htm#widerruf", Lotto24ScreenType.WEB),
    DATENSCHUTZ("/webshop/common/privacy.htm", Lotto24ScreenType.WEB),
    SPIELSUCHTPRAVENTION("/webshop/common/prevention.htm", Lotto24ScreenType.WEB),
    PREISUBERSICHT("/webshop/common/fees.htm", Lotto24ScreenType.WEB),
    GEWINNWAHRSCHEINLICHKEIT("/webshop/common/winning_chances.htm", Lotto24ScreenType.WEB),

    BASKET("/webshop/basket/basket.htm", Lotto24ScreenType.WEB),

    CREDITCARD("/webshop/profile/payment/creditcard.htm", Lotto24ScreenType.WEB),
    BANKDATA("/webshop/profile/payment/bankdata.htm", Lotto24ScreenType.WEB),
    QUICKTIPP("/webshop/quicktipp.htm", Lotto24ScreenType.WEB),
    REGISTER("/webshop/register/register.htm", Lotto24ScreenType.WEB),
    LOGOUT("/webshop/login/logout.htm", Lotto24ScreenType.WEB),
    RESET_PASSWORD("/webshop/login/requestTemporaryPassword.htm", Lotto24ScreenType.WEB),

    MEIN_SPIELKONTO("/webshop/payment/transaction_history.htm", Lotto24ScreenType.WEB),
    PERSONLICHE_DATEN("/webshop/profile/player.htm", Lotto24ScreenType.WEB),
    PAY_IN("/webshop/payment/pay_in.htm", Lotto24ScreenType.WEB),
    PAY_OUT("/webshop/payment/payout.htm", Lotto24ScreenType.WEB),
    ZAHLUNGSDATEN("/webshop/profile/payment/overview.htm", Lotto24ScreenType.WEB),
    BENARICHTIGUNGEN("/webshop/profile/notifications.htm", Lotto24ScreenType.WEB),
    ACTIVATION_CODE("/webshop/register/identificationCodeEntryPage.htm", Lotto24ScreenType.WEB),
    AVS_INFO("/webshop/register/avsInfo.htm", Lotto24ScreenType.WEB),
    CONTACT("/webshop/common/contact.htm", Lotto24ScreenType.WEB),

    POPUP_PRODUCT_TICKET_DETAILS("/webshop/popup/product/ticketDetails.htm", Lotto24ScreenType.WEB),
    PUSH_NOTIFICATIONS("push_notifications", Lotto24ScreenType.NATIVE);

    private final String name;
    private final Lotto24ScreenType type;


    /**
     * Scans values() in declaration order and compares each name with a case-sensitive equals. For
     * example "lottonormal" returns LOTTO6OF49, while "LottoNormal" or "/webshop/basket" finds
     * nothing.
     */
    public static Lotto24Screen fromString(String name) {
        // Every lookup is logged, including ones that end in the exception below.
        L.d("fromString name: " + name);
        for (Lotto24Screen screen : Lotto24Screen.values()) {
            if (screen.getName().equals(name)) {
                return screen;
            }
        }
        // Reached for any unknown string and also for null, since no name equals null.
        throw new IllegalArgumentException("Cannot find screen for name: '" + name + "'");
    }

    private Lotto24Screen(String name, Lotto24ScreenType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Lotto24ScreenType getType() {
        return type;
    }
}
