/*
 * Sends named interaction events to the Apptentive SDK from any activity. Event maps each constant
 * to the string passed to Apptentive.engage; both public methods return without effect when the
 * activity or event is null or the should_use_apptentive resource is false.
 */
package de.brareza.app.utilities;

import android.app.Activity;

import com.apptentive.android.sdk.Apptentive;

import de.brareza.app.R;

public class ApptentiveAnalytics {

    /**
     * Each constant carries the event name string that Apptentive receives, for example BASKET
     * sends "basket".
     */
    public enum Event {
        INIT("init"),
        LOTTO_6_OF_49("6_of_49_game"),
        LOTTO_EUROJACKPOT("eurojackpot_game"),
        MY_DATA("my_data"),
        LOTTO_6_OF_49_RESULTS("6_of_49_results"),
        LOTTO_EUROJACKPOT_RESULTS("eurojackpot_results"),
        LUCKY_TICKETS("lucky_tickets"),
        BASKET("basket"),
        PURCHASE("purchase");

        private String event;

        Event(String event) {
            this.event = event;
        }

        public String getString() {
            return this.event;
        }
    }

    public static void send(Activity activity, Event event) {
        if (activity != null
                && event != null
                && activity.getResources().getBoolean(R.bool.should_use_apptentive)) {
            Apptentive.engage(activity, event.getString());
        }
    }

    /**
     * The body matches send exactly; whether a survey appears depends on how the SDK handles the
     * engaged event.
     */
    public static void showSurvey(Activity activity, Event event) {
        if (activity != null
                && event != null
                && activity.getResources().getBoolean(R.bool.should_use_apptentive)) {
            Apptentive.engage(activity, event.getString());
        }
    }
}
