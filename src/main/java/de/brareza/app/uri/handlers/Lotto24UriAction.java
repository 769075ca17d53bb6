/*
 * Names each action a custom URI can request; the handler compares a URI's authority, exactly and
 * case-sensitively, against each constant's string.
 */
package de.brareza.app.uri.handlers;

public enum Lotto24UriAction {
    OPEN_NATIVE_VIEW("open_native_view"),
    OPEN_NATIVE_POPUP_VIEW("open_native_popup_view"),
    OPEN_WEB_VIEW("open_web_view"),
    SET_BASE_URL("set_base_url"),
    SET_HEADER_TITLE("set_header_title"),
    SET_HEADER_SUBTITLE("set_header_subtitle"),
    SET_RIGHT_NAVIGATION_BUTTON("set_right_navigation"),
    SET_BASKET_BADGE("set_basket_badge"),
    CLOSE("close"),
    LOG("log"),

    /**
     * These two strings use a different naming style and have no branch in the handler, so such
     * URIs end in its unsupported-action exception.
     */
    ADJUST_REGISTRATION_SUCCEEDED("registrationSucceeded"),
    ADJUST_PURCHASE_SUCCEEDED("purchaseSucceeded");

    private final String name;

    Lotto24UriAction(String name
                                ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
