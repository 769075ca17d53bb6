package de.brareza.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import de.brareza.app.R;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;
import de.brareza.app.uri.handlers.Lotto24UriHandler;
import de.brareza.app.utilities.log.AppLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts every secondary screen: the app URI in the "url.extra" extra names the screen, and the
 * other extras go on to it as arguments. A web URL there opens its page in a web view.
 */
public class LottoSubactivity extends LottoActivity {
    private static final String TAG = LottoSubactivity.class.getSimpleName();
    private static final Map<String, Lotto24Screen> GAME_SCREENS = new HashMap<>();

    static {
        GAME_SCREENS.put("LOTTO_6_OF_49", Lotto24Screen.LOTTO6OF49);
        GAME_SCREENS.put("JACKPOT", Lotto24Screen.EUROJACKPOT);
        GAME_SCREENS.put("GLUCKSSPIRALE", Lotto24Screen.GLUCKSSPIRALE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        String url = getIntent().getStringExtra("url.extra");
        if (url != null && url.startsWith("http")) {
            // A web page's link (e.g. an older draw's results) opens in a web view like the app's own links.
            Uri page = Uri.parse(url);
            url = new Lotto24UriBuilder().setAction(Lotto24UriAction.OPEN_WEB_VIEW)
                    .addQueryParameter("content", page.getEncodedPath() + (page.getEncodedQuery() != null ? "?" + page.getEncodedQuery() : ""))
                    .addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName()).toString();
        }
        if (savedInstanceState == null && url != null) {
            try {
                Lotto24UriHandler.getInstance().handleUri(Uri.parse(url), this, getIntent().getExtras());
            } catch (IllegalArgumentException | UnsupportedOperationException e) {
                AppLog.e(TAG, "Cannot open " + url, e);
                finish();
            }
        } else if (savedInstanceState == null && getIntent().hasExtra("GAME_NAME")) {
            // "Use this ticket" from a lucky ticket's details: the game's form fills itself from
            // this intent's extras.
            Lotto24Screen screen = GAME_SCREENS.get(getIntent().getStringExtra("GAME_NAME"));
            if (screen != null) {
                getLotto24FragmentManager().showScreen(screen, getIntent().getExtras());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first screen sits on the back stack too, so the activity ends with the last screen.
        if (getLotto24FragmentManager().getBackStackCount() > 1) {
            getLotto24FragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
