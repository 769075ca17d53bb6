/*
 * Sends a fixed screen-view event to Google Analytics through the EasyTracker tied to the given
 * context. Every event is a map built once per enum constant, and send passes that same map on
 * every call. GlucksspiraleFragment, for example, sends GLUECKSSPIRALE_OVERVIEW on each resume.
 */
package de.brareza.app.utilities;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

/**
 * Sends fixed screen-view events to Google Analytics through EasyTracker for the given context.
 */
public class GoogleAnalytics {

    public static final String ACTION_ON_RESUME = "onResume";
    /**
     * This is the action of every constant, so reports can only tell screens apart by category.
     */
    public static final String ACTION_VIEW_OPENED = "view_opened";

    /**
     * Each event sends the same prebuilt map on every call; the map is built once when the enum
     * loads.
     */
    public static void send(Context context, Event event) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);

        // getMap hands out the enum's own map, not a copy, so the map has to be treated as
        // read-only or later sends would change too.
        Map<String, String> map = event.getMap();
        easyTracker.send(map);
    }

    /**
     * Each constant carries an event whose category is the screen id and whose action is always
     * view_opened, with no label or value. Some ids share a numeric prefix across game variants,
     * so the full string is what tells them apart in reports.
     */
    public enum Event {

        /**
         * The category string is the only thing that differs between constants; renaming one
         * changes what this screen is reported as.
         */
        HOME(MapBuilder.createEvent("001_home", ACTION_VIEW_OPENED, null, null).build()),
        LOTTO_OVERVIEW(MapBuilder.createEvent("101_lotto_uebersicht", ACTION_VIEW_OPENED, null, null).build()),
        EUROJACKPOT_OVERVIEW(MapBuilder.createEvent("106_eurojackpot_uebersicht", ACTION_VIEW_OPENED, null, null).build()),
        ADD_TO_CART(MapBuilder.createEvent("112_in_den_warenkorb", ACTION_VIEW_OPENED, null, null).build()),
        LOGIN(MapBuilder.createEvent("203_anmelden", ACTION_VIEW_OPENED, null, null).build()),
        LOTTO_TICKET(MapBuilder.createEvent("401_lottoschein", ACTION_VIEW_OPENED, null, null).build()),
        EUROJACKPOT(MapBuilder.createEvent("405_eurojackpot", ACTION_VIEW_OPENED, null, null).build()),
        MENU(MapBuilder.createEvent("501_menu", ACTION_VIEW_OPENED, null, null).build()),
        LUCKY_TICKET(MapBuilder.createEvent("301_gluecksschein", ACTION_VIEW_OPENED, null, null).build()),
        SAVE_LUCKY_TICKET(MapBuilder.createEvent("302_gluecksschein_speichern", ACTION_VIEW_OPENED, null, null).build()),
        LUCKY_TICKET_LOTTO(MapBuilder.createEvent("601_gluecksscheine_lotto", ACTION_VIEW_OPENED, null, null).build()),
        LUCKY_TICKET_EUROJACKPOT(MapBuilder.createEvent("601_gluecksscheine_eurojackpot", ACTION_VIEW_OPENED, null, null).build()),
        LUCKY_TICKET_DETAIL(MapBuilder.createEvent("603_gluecksscheine_detail", ACTION_VIEW_OPENED, null, null).build()),
        PROFIL(MapBuilder.createEvent("701_profil", ACTION_VIEW_OPENED, null, null).build()),
        RESULTS_LOTTO(MapBuilder.createEvent("901_ergebnisse_lotto", ACTION_VIEW_OPENED, null, null).build()),
        RESULTS_EUROJACKPOT(MapBuilder.createEvent("901_ergebnisse_eurojackpot", ACTION_VIEW_OPENED, null, null).build()),
        /**
         * The legal and info screens share the 1000_ prefix, and only the text after it identifies
         * each one.
         */
        IMPRINT(MapBuilder.createEvent("1000_impressum", ACTION_VIEW_OPENED, null, null).build()),
        GENERAL_CONDITIONS(MapBuilder.createEvent("1000_agb", ACTION_VIEW_OPENED, null, null).build()),
        RIGHT_OF_WITHDRAWAL(MapBuilder.createEvent("1000_widerrufsrecht", ACTION_VIEW_OPENED, null, null).build()),
        PRIVACY(MapBuilder.createEvent("1000_datenschutz", ACTION_VIEW_OPENED, null, null).build()),
        GAMBLING(MapBuilder.createEvent("1000_spielsucht", ACTION_VIEW_OPENED, null, null).build()),
        PRICE_LIST(MapBuilder.createEvent("1000_preisuebersicht", ACTION_VIEW_OPENED, null, null).build()),
        WINNING_PROBABILITY(MapBuilder.createEvent("1000_gewinnwahrscheinlichkeit", ACTION_VIEW_OPENED, null, null).build()),
        /**
         * GlucksspiraleFragment sends this one from onResume.
         */
        GLUECKSSPIRALE_OVERVIEW(MapBuilder.createEvent("109_gluecksspirale_uebersicht", ACTION_VIEW_OPENED, null, null).build()),
        LOTTO_FULL_SYSTEM(MapBuilder.createEvent("113_lotto_vollsystem", ACTION_VIEW_OPENED, null, null).build()),
        LOTTO_SUBSYSTEM(MapBuilder.createEvent("113_lotto_teilsystem", ACTION_VIEW_OPENED, null, null).build()),
        LUCKY_TICKET_GLUECKSSPIRALE(MapBuilder.createEvent("601_gluecksscheine_gluecksspirale", ACTION_VIEW_OPENED, null, null).build()),
        PUSH_NOTIFICATIONS(MapBuilder.createEvent("714_push_notifications", ACTION_VIEW_OPENED, null, null).build()),

        /**
         * Unlike the overview constant, this one reports the Glücksspirale results screen.
         */
        GLUECKSSPIRALE(MapBuilder.createEvent("901_ergebnisse_gluecksspirale", ACTION_VIEW_OPENED, null, null).build());

        /**
         * This is assigned only in the constructor.
         */
        private Map<String, String> map;

        /**
         * Each constant's build() runs while the enum class initializes, so the first use of any
         * Event builds all the maps.
         */
        private Event(Map<String, String> map) {
            this.map = map;
        }

        public Map<String, String> getMap() {
            return map;
        }
    }

}
