/*
 * Shared flow for commands that open a screen. execute asks the subclass for a screen name and
 * resolves it with Lotto24Screen.fromString. The screen's type then chooses which subclass decode
 * method builds the data Bundle, and the caller's extras are merged over that data. Finally it
 * sends an analytics event and hands the screen and data to the activity's fragment manager.
 * Subclasses supply the name and throw from the decode method for screen types they cannot serve.
 */
package de.brareza.app.uri.commands;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import de.brareza.app.Lotto24Application;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.fragments.Lotto24FragmentManager;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenType;
import de.brareza.app.utilities.GoogleAnalytics;

public abstract class OpenViewCommand extends UriSchemeCommand {

    public OpenViewCommand(Uri uri, LottoActivity lottoActivity, Bundle extras) {
        super(uri, lottoActivity, extras);
    }

    @Override
    public void execute() {
        String screenName = getScreenNameFromUri();
        // A null name shows a short toast and opens nothing.
        if (screenName == null) {
            Toast.makeText(Lotto24Application.getStaticApplicationContext(), "This screen is not defined yet", Toast.LENGTH_SHORT).show();
        } else {
            Lotto24Screen screen = Lotto24Screen.fromString(screenName);
            Bundle data = decodeDataForScreenType(screen);
            // Extras are merged after decoding, so an extra with the same key replaces the value
            // taken from the URI. For this reason the decode method must return a non-null Bundle.
            if (extras != null)
                data.putAll(extras);

            sendGoogleAnalyticsEvent(screen);
            Lotto24FragmentManager lotto24FragmentManager = lottoActivity.getLotto24FragmentManager();
            lotto24FragmentManager.showScreen(screen, data);
        }
    }

    protected abstract String getScreenNameFromUri();

    protected abstract Bundle decodeDataForNativeScreen();

    protected abstract Bundle decodeDataForWebScreen();

    /**
     * Subclasses use this to copy screen_mode_extra into their data only when the URI carries it.
     */
    protected boolean uriHasEncodedScreenMode() {
        return uri.getQueryParameter("screen_mode_extra") != null;
    }

    private Bundle decodeDataForScreenType(Lotto24Screen screenType) {
        Bundle bundle;
        if (screenIsNative(screenType)) {
            bundle = decodeDataForNativeScreen();
        } else if (screenIsWeb(screenType)) {
            bundle = decodeDataForWebScreen();
        } else {
            // Reached for a screen whose type is neither NATIVE nor WEB.
            throw new IllegalArgumentException("Cannot recognize screen type: " + screenType);
        }
        return bundle;
    }

    private boolean screenIsNative(Lotto24Screen screenType) {
        return screenType.getType().equals(Lotto24ScreenType.NATIVE);
    }

    private boolean screenIsWeb(Lotto24Screen screenType) {
        return screenType.getType().equals(Lotto24ScreenType.WEB);
    }

    /**
     * Only the screens listed send an event. BASKET is reported as ADD_TO_CART, and every other
     * screen sends nothing.
     */
    private void sendGoogleAnalyticsEvent(Lotto24Screen screen) {
        switch (screen) {
            case EUROJACKPOT_ERGEB:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.RESULTS_EUROJACKPOT);
                break;
            case LOTTO6OF49_ERGEB:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.RESULTS_LOTTO);
                break;
            case IMPRESSUM:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.IMPRINT);
                break;
            case AGBs:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.GENERAL_CONDITIONS);
                break;
            case WIDERRUFSRECHT:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.RIGHT_OF_WITHDRAWAL);
                break;
            case DATENSCHUTZ:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.PRIVACY);
                break;
            case SPIELSUCHTPRAVENTION:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.GAMBLING);
                break;
            case PREISUBERSICHT:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.PRICE_LIST);
                break;
            case GEWINNWAHRSCHEINLICHKEIT:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.WINNING_PROBABILITY);
                break;
            case BASKET:
                GoogleAnalytics.send(lottoActivity, GoogleAnalytics.Event.ADD_TO_CART);
            default:
                break;
        }
    }
}
