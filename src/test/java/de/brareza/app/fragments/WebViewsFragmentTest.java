/*
 * Tests LottoSubactivity under Robolectric against a local MockWebServer that answers every
 * request with 404, so the tests check which URLs the WebView is asked to load and never what a
 * page contains. Each test opens the screen with an app URI or page URL in the "url.extra" extra.
 * It then feeds links straight into the WebView client's shouldOverrideUrlLoading, as if the page
 * had sent them. Finally it checks the loaded URL, the action bar, the intents recorded by
 * ShadowApplication and stored preferences. setUp points Lotto24Constants at the server before any
 * screen is built, and tearDown closes every screen through StartedActivities and stops the
 * server.
 */
package de.brareza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.views.Switch;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Secondary screens and web pages (issue 4): LottoSubactivity opened with an app URI, the URL its
 * WebView loads, and the app URIs that a page sends through Lotto24WebClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewsFragmentTest {
    /**
     * Scheme prefix of app URIs; a link that starts with it is a command to the app rather than a
     * page to load.
     */
    private static final String APP = "de.brareza.app://";

    /**
     * The shadow application records every intent that activities start, and
     * getNextStartedActivity hands them back one at a time in order, or null once none are left.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * JUnit builds a new test instance for each test, so each test starts and shuts down its own
     * server.
     */
    private final MockWebServer server = new MockWebServer();
    private String BASE;

    @Before
    public void setUp() throws Exception {
        // Every request gets a 404, so no assertion depends on page content.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // server.url("/webshop") yields the origin plus "/webshop", and removing that suffix
        // leaves the bare origin.
        BASE = server.url("/webshop").toString().replace("/webshop", "");
        // The expected URLs in every test assume the screen builds its page URLs from this base,
        // so it must be set before any activity is created.
        Lotto24Constants.setBaseUrl(BASE);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the screens this test started so that none of them lingers into the next test.
        StartedActivities.closeAll();
        server.shutdown();
    }


    private static LottoSubactivity open(Intent intent) {
        // Starting through StartedActivities registers the activity so that tearDown can close it.
        LottoSubactivity activity = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, intent));
        // Runs the work posted to the main thread, such as the first page load, before the caller
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent sub(String uri) {
        // The screen reads what to show from the "url.extra" extra, which can be either an app URI
        // or a page URL.
        return new Intent(RuntimeEnvironment.getApplication(), LottoSubactivity.class).putExtra("url.extra", uri);
    }

    private static WebView webView(LottoSubactivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    private static String loaded(LottoSubactivity activity) {
        // Returns the last URL the shadow WebView was told to load, or null if it was never told
        // to load one.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page asks the app to load a link, as a tap on it would. */
    private static boolean tap(LottoSubactivity activity, String link) {
        WebView view = webView(activity);
        // A return of true means the app handled the link itself, and false means the WebView
        // should load it in place.
        boolean overridden = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        // Lets any screen start or action bar change that the client posted run before the result
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return overridden;
    }

    /** Home, a tap on the Lotto result tile, and the results page that it opens. */
    private LottoSubactivity resultsPage() throws InterruptedException {
        // MainActivity is started through StartedActivities so that tearDown closes it together
        // with the results screen.
        MainActivity main = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        View tile = main.findViewById(R.id.resultlotto6of49);
        // the home screen's tiles take taps once its loaders are done
        for (int i = 0; i < 200 && !tile.hasOnClickListeners(); i++) {
            // Sleeps for real because the loaders finish off the main thread; 200 rounds of 50 ms
            // give about 10 seconds. If no listener ever appears, the click starts nothing and the
            // loop below ends in a NullPointerException.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // This only clicks once the listener check above has passed or the retries have run out.
        tile.performClick();

        Intent started;
        do {
            // the home screen may have started other screens before the tap
            started = app.getNextStartedActivity();
        } while (!LottoSubactivity.class.getName().equals(started.getComponent().getClassName()));
        // The screen is opened with exactly the intent the tile sent.
        return open(started);
    }

    @Test
    public void homeResultTileOpensResultPage() throws InterruptedException {
        // No credentials are stored, so the session parameter is appended with an empty value.
        assertEquals(BASE + "/webshop/product/lottonormal/result;jsessionid=", loaded(resultsPage()));
    }

    @Test
    public void olderDrawLinkOpensItsPageInAWebView() throws InterruptedException {
        // The client returns true for this page URL with a query, so the link is not loaded in
        // place.
        assertTrue(tap(resultsPage(), BASE + "/webshop/product/lottonormal/result?dateAndId=6577"));

        // The tap started a new screen, which is now opened with its recorded intent.
        LottoSubactivity draw = open(app.getNextStartedActivity());
        // The session parameter goes between path and query: ".../result" + ";jsessionid=" +
        // "?dateAndId=6577".
        assertEquals(BASE + "/webshop/product/lottonormal/result;jsessionid=?dateAndId=6577", loaded(draw));
    }

    @Test
    public void backFromFormOpenedInPlaceGivesTheTitleBackToThePage() throws InterruptedException {
        LottoSubactivity results = resultsPage();
        // An open_native_view URI with screen_mode_extra=sub opens the game form inside this
        // screen, and the title becomes the game's name.
        tap(results, APP + "open_native_view?name=lottonormal&screen_mode_extra=sub");
        assertEquals("LOTTO 6AUS49", results.getActionBar().getTitle());

        // Back closes the in-place form, and the title falls back to the app name until the page
        // sets it again.
        results.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.getString(R.string.app_name), results.getActionBar().getTitle());
        // the page, loaded again, sets its title
        tap(results, APP + "set_header_title?title=Lottozahlen");
        assertEquals("Lottozahlen", results.getActionBar().getTitle());
    }

    @Test
    public void basketPageCarriesStoredSessionBeforeQueryAndPartnerIdAfter() throws Exception {
        // Stores a session id of "S1"; the expected URL below shows that the basket page takes its
        // session from here.
        LoginManager.saveCredentials(new UserCredentials("max", "geheim", "S1"));

        // Uri.encode keeps the "?" and "=" of the page path from being read as parameters of the
        // app URI itself.
        LottoSubactivity activity = open(sub(APP + "open_web_view?content="
                + android.net.Uri.encode("/webshop/basket/basket.htm?step=2") + "&screen_mode_extra=sub"));

        // Trace: the path, then ";jsessionid=S1", then the page's own query "?step=2", and
        // "&partnerId=android_lite" last; none of the other pages in these tests carry a
        // partnerId.
        assertEquals(BASE + "/webshop/basket/basket.htm;jsessionid=S1?step=2&partnerId=android_lite", loaded(activity));
    }

    @Test
    public void privacyPageOptOutSwitchStoresPreference() {
        // Opening the privacy page is expected to show the tracking layout, which the imprint page
        // below keeps hidden.
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/common/privacy.htm"));
        Switch optout = (Switch) activity.findViewById(R.id.optout_switch);
        assertTrue(activity.findViewById(R.id.trackingLayout).isShown());
        // The switch starts checked on a fresh install.
        assertTrue(optout.isChecked());

        assertEquals(BASE + "/webshop/common/privacy.htm;jsessionid=", loaded(activity));

        // One click must store OPTOUT as true in the "pref" preferences.
        optout.performClick();

        assertTrue(activity.getSharedPreferences("pref", 0).getBoolean(Lotto24Constants.OPTOUT, false));
        // After the click, the last message logged under the attribution tag is expected to be
        // "onPause".
        List<ShadowLog.LogItem> attribution = ShadowLog.getLogsForTag("Adjust");
        assertEquals("onPause", attribution.get(attribution.size() - 1).msg);
        // a page without the switch hides it
        LottoSubactivity imprint = open(sub(APP + "open_web_view?content=/webshop/common/imprint.htm"));
        assertFalse(imprint.findViewById(R.id.trackingLayout).isShown());
    }

    @Test
    public void pageSetsHeaderTitleSubtitleAndBaseUrl() {
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/common/fees.htm"));

        // "%C3%BC" is the percent encoding of ü, and the title must come out decoded.
        assertTrue(tap(activity, APP + "set_header_title?title=Geb%C3%BChren"));
        assertTrue(tap(activity, APP + "set_header_subtitle?title=Stand%202024"));
        // the lite build has no basket button, so these leave the action bar as it is
        assertTrue(tap(activity, APP + "set_right_navigation?title=basket&url=x"));
        assertTrue(tap(activity, APP + "set_basket_badge?badge=3"));
        // set_base_url changes the process-wide base URL, and the next test's setUp sets it back.
        assertTrue(tap(activity, APP + "set_base_url?url=http%3A%2F%2Fother.test"));

        assertEquals("Gebühren", activity.getActionBar().getTitle());
        assertEquals("Stand 2024", activity.getActionBar().getSubtitle());
        assertEquals("http://other.test", Lotto24Constants.getBaseUrl());
    }

    @Test
    public void pageLinksOpenScreensMailPhoneAndHome() {
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/common/contact.htm"));

        // Even an open_web_view link starts a new LottoSubactivity that carries the unchanged URI
        // instead of loading in this WebView.
        assertTrue(tap(activity, APP + "open_web_view?content=/webshop/common/imprint.htm&push=0"));
        Intent web = app.getNextStartedActivity();
        assertEquals(LottoSubactivity.class.getName(), web.getComponent().getClassName());
        assertEquals(APP + "open_web_view?content=/webshop/common/imprint.htm&push=0", web.getStringExtra("url.extra"));
        // FLAG_ACTIVITY_CLEAR_TOP is set, so an existing instance further down the stack is reused
        // rather than stacked again.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The draw result URL is passed on unchanged; the session parameter is added only when the
        // new screen loads it.
        assertTrue(tap(activity, BASE + "/webshop/product/eurojackpot/result?dateAndId=4711"));
        assertEquals(BASE + "/webshop/product/eurojackpot/result?dateAndId=4711",
                app.getNextStartedActivity().getStringExtra("url.extra"));

        // A mailto link becomes ACTION_SENDTO, and a tel link keeps its URI as the intent data.
        assertTrue(tap(activity, "mailto:service@shop.test"));
        assertEquals(Intent.ACTION_SENDTO, app.getNextStartedActivity().getAction());
        assertTrue(tap(activity, "tel:0800123"));
        assertEquals("tel:0800123", app.getNextStartedActivity().getDataString());
        // without a mail app the tap is still taken and the app stays open
        app.checkActivities(true);
        assertTrue(tap(activity, "mailto:service@shop.test"));
        assertFalse(activity.isFinishing());

        // The name "home" leads back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue(tap(activity, APP + "open_native_view?name=home"));
        Intent home = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A page URL without a query is not taken by the client and starts nothing.
        assertFalse("plain pages load in place", tap(activity, BASE + "/webshop/common/fees.htm"));
        assertNull(app.getNextStartedActivity());

        // The close command finishes the screen.
        assertTrue(tap(activity, APP + "close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersPlayStoreLink() {
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/common/contact.htm"));

        // The return value is not checked here, only the chooser that the share starts.
        tap(activity, APP + "open_native_popup_view?name=share");

        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=de.brareza.kiosk.app.lite"));
    }

    @Test
    public void registrationAndPurchasePagesTrackTheAttributionTokens() {
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/register/register.htm"));

        // Unlike the other app URIs, these tracking commands are not taken by the client, so the
        // test asserts false.
        assertFalse(tap(activity, APP + "registrationSucceeded?reg_succ=true"));
        assertFalse(tap(activity, APP + "purchaseSucceeded"));
        // The purchase command is sent twice so that both the initial purchase event and the
        // purchase event show up in the log.
        assertFalse(tap(activity, APP + "purchaseSucceeded"));

        // Joins every message under the attribution tag with "|" so that a single contains check
        // can find each event.
        StringBuilder tracked = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            tracked.append(item.msg).append('|');
        }
        // The first assertion passes the whole log as its message, so a failure shows what was
        // tracked.
        assertTrue(tracked.toString(), tracked.toString().contains("trackEvent " + Lotto24Constants.EVENT_REGISTRATION));
        assertTrue(tracked.toString().contains("trackEvent " + Lotto24Constants.EVENT_INITIAL_PURCHASE));
        assertTrue(tracked.toString().contains("trackEvent " + Lotto24Constants.EVENT_PURCHASE));
    }

    @Test
    public void unknownOrMalformedAppUrisAreDropped() {
        LottoSubactivity activity = open(sub(APP + "open_web_view?content=/webshop/common/fees.htm"));

        // An unknown action, or an unknown screen name, is still taken by the client, but it
        // starts nothing, does not finish the screen and leaves the page loaded.
        assertTrue(tap(activity, APP + "no_such_action?x=1"));
        assertTrue(tap(activity, APP + "open_native_view?name=no_such_screen"));
        assertNull(app.getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(BASE + "/webshop/common/fees.htm;jsessionid=", loaded(activity));

        // a secondary screen started with an unknown screen closes itself
        assertTrue(open(sub(APP + "open_native_view?name=no_such_screen")).isFinishing());
    }
}
