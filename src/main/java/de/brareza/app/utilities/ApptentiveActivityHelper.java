/*
 * Static hooks that a LottoActivity calls from its lifecycle methods to forward start, stop and
 * focus events to the Apptentive SDK. Each hook first reads the should_use_apptentive boolean
 * resource and does nothing when it is false.
 */
package de.brareza.app.utilities;

import com.apptentive.android.sdk.Apptentive;

import de.brareza.app.R;
import de.brareza.app.activities.LottoActivity;

public class ApptentiveActivityHelper {
    public static void LottoActivity_onStart(LottoActivity lottoActivity){
        if (lottoActivity.getResources().getBoolean(R.bool.should_use_apptentive)) {
            Apptentive.onStart(lottoActivity);
        }
    }

    public static void LottoActivity_onStop(LottoActivity lottoActivity){
        if (lottoActivity.getResources().getBoolean(R.bool.should_use_apptentive)) {
            Apptentive.onStop(lottoActivity);
        }
    }

    /**
     * The INIT event is engaged on every focus gain, not only the first one, so returning to the
     * window triggers it again.
     */
    public static void LottoActivity_onWindowFocusChanged(LottoActivity lottoActivity, boolean hasFocus){
        if (lottoActivity.getResources().getBoolean(R.bool.should_use_apptentive)) {
            if (hasFocus) {
                Apptentive.engage(lottoActivity, ApptentiveAnalytics.Event.INIT.getString());
            }
        }
    }

}
