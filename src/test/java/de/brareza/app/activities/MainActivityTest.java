/*
 * Drives MainActivity under Robolectric against a local MockWebServer whose answers the test fills
 * per request path, then checks the home screen, the drawer, the back stack, the version dialog
 * and the jackpot hunter. Each test first puts responses into answers, usually through
 * serveHomeData, then starts the activity and waits on the main looper until loading ends. The
 * server thread records every requested path, so tests can count or await requests. Activities
 * started here are closed in stopServer before the server shuts down, which keeps work still
 * running from hitting a dead server.
 */
package de.brareza.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.brareza.app.Lotto24Application;
import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.fragments.GameFormTestSupport;
import de.brareza.app.fragments.HomeScreenFragment;
import de.brareza.app.fragments.OldVersionDialogFragment;
import de.brareza.app.jackpot.JackpotHunter;
import de.brareza.app.uri.handlers.Lotto24UriHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * MainActivity against a server on the manifest's base.url port that answers with the test's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Common path prefix of every draw-info request; a product name and an optional suffix such as
     * "/nextdraw" or "/jackpot" are appended to it.
     */
    private static final String DRAWINFO = "/webshop/infoservice/drawinfo/";

    /**
     * Exact request path to canned response; tests may overwrite an entry between starts to change
     * what the next load sees.
     */
    private final Map<String, MockResponse> answers = new HashMap<>();
    /**
     * Filled on the server's thread and read by the test thread, hence the copy-on-write list;
     * every request is recorded, including ones answered with 404.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Any path with no entry in answers gets a 404, so the app's error handling covers every
        // endpoint a test leaves out.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requested.add(request.getPath());
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        // A fixed port, so a second server or a port left in use makes start throw and fails the
        // test before it runs.
        server.start(8624);
    }

    @After
    public void stopServer() throws Exception {
        // closeAll runs first and the finally block still shuts the server down if closing an
        // activity throws.
        try {
            StartedActivities.closeAll();
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void homeScreenShowsNextDrawsJackpotsResultsAndCountdown() {
        // "61.5" is above the EuroJackpot hunter limit of 30 in serveHomeData's config and is
        // shown cut down to "61 MIO €".
        serveHomeData("61.5");

        MainActivity activity = startAndLoad();

        View lotto = activity.findViewById(R.id.lotto6aus49);
        assertEquals("26 MIO €", text(lotto, R.id.current_jackpot));
        assertEquals("Aktueller Jackpot", text(lotto, R.id.text_current_jackpot));
        // serveHomeData places the next draw 49 hours ahead, which the countdown shows as whole
        // days: 49 h is 2 days plus 1 hour, so "2 Tage".
        assertEquals("2 Tage", text(lotto, R.id.countdownTimerTage));
        assertEquals("61 MIO €", text(activity.findViewById(R.id.eurojackpot), R.id.current_jackpot));
        assertEquals("10.000 €", text(activity.findViewById(R.id.glucksSpiralle), R.id.current_jackpot));
        assertEquals("2 Tage", text(activity.findViewById(R.id.glucksSpiralle), R.id.countdownTimerTage));

        View results = activity.findViewById(R.id.resultlotto6of49);
        assertEquals(View.VISIBLE, results.findViewById(R.id.results_layout).getVisibility());
        assertEquals("Samstag, 12.12.2026", text(results, R.id.rasults_of_day));
        assertEquals("4", text(results, R.id.result_number_1));
        assertEquals("7", text(results, R.id.result_super_number));
        assertEquals("10", text(activity.findViewById(R.id.resulteurojackpot), R.id.result_extra_number_2));

        // the decimal EuroJackpot jackpot reaches the hunter (30 millions limit in the config)
        waitFor(() -> !JackpotHunter.getInstance().isLoadingNeccessary());
        assertTrue(JackpotHunter.getInstance().getJackpotForType(JackpotHunter.Type.EuroJackpot).isHunterActive());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noJackpotAmountShowsTheNoJackpotText() {
        serveHomeData("no jackpot");
        // Put after serveHomeData so it replaces the Lotto jackpot entry that call just made.
        answers.put(DRAWINFO + "LOTTO/jackpot", xml("<Jackpot><isJackpot>false</isJackpot><GK1>no jackpot</GK1></Jackpot>"));

        MainActivity activity = startAndLoad();

        View lotto = activity.findViewById(R.id.lotto6aus49);
        assertEquals(View.GONE, lotto.findViewById(R.id.current_jackpot).getVisibility());
        assertEquals(activity.getString(R.string.werden_millioner_two_lines), text(lotto, R.id.text_become_millionaire));
        assertEquals(activity.getString(R.string.eurojackpot_werden_millioner),
                text(activity.findViewById(R.id.eurojackpot), R.id.text_become_millionaire));
        GameFormTestSupport.draw(activity);
    }

    @Test
    public void aJackpotAnnouncedAfterANoJackpotLoadIsShownWhenTheHomeScreenComesBack() {
        serveHomeData("12");
        // The first load sees no Lotto jackpot; the second serveHomeData call below puts the 26
        // million answer back before the reload.
        answers.put(DRAWINFO + "LOTTO/jackpot", xml("<Jackpot><isJackpot>false</isJackpot><GK1>no jackpot</GK1></Jackpot>"));
        ActivityController<MainActivity> controller = start();
        idle();
        // The same loading bar view is awaited after the resume, so it must stay in the layout
        // across pause and resume.
        View loadingBar = controller.get().findViewById(R.id.loading_bar);
        waitFor(() -> loadingBar.getVisibility() == View.GONE);
        View lotto = controller.get().findViewById(R.id.lotto6aus49);
        assertEquals(View.GONE, lotto.findViewById(R.id.current_jackpot).getVisibility());

        serveHomeData("12");
        // Pause then resume is what triggers the reload; no new activity is created.
        controller.pause().resume();
        waitFor(() -> loadingBar.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, lotto.findViewById(R.id.current_jackpot).getVisibility());
        assertEquals("26 MIO €", text(lotto, R.id.current_jackpot));
        assertEquals(View.VISIBLE, lotto.findViewById(R.id.text_current_jackpot).getVisibility());
    }

    @Test
    public void serverErrorShowsNoResultsAndNoJackpot() {
        MockResponse error = new MockResponse().setResponseCode(500).setBody("Internal Server Error");
        // The jackpot config and version check paths are left out and get 404, so every home
        // screen request fails.
        for (String path : new String[]{"LOTTO", "LOTTO/nextdraw", "LOTTO/jackpot", "EJP", "EJP/nextdraw", "EJP/jackpot", "gls/nextdraw"}) {
            answers.put(DRAWINFO + path, error);
        }

        MainActivity activity = startAndLoad();

        View results = activity.findViewById(R.id.resultlotto6of49);
        assertEquals(View.VISIBLE, results.findViewById(R.id.no_results_layout).getVisibility());
        assertEquals(View.INVISIBLE, results.findViewById(R.id.results_layout).getVisibility());
        View lotto = activity.findViewById(R.id.lotto6aus49);
        assertEquals("", text(lotto, R.id.current_jackpot));
        assertEquals("Werden Sie Millionär!", text(lotto, R.id.text_become_millionaire).replace('\n', ' '));
        assertEquals("", text(lotto, R.id.countdownTimerTage));
    }

    @Test
    public void jackpotConfigIsLoadedOnceAcrossStarts() {
        serveHomeData("12");
        // The hunter lives as long as the process, so an earlier test may have loaded its config.
        for (JackpotHunter.Type type : JackpotHunter.Type.values()) {
            // Clearing the config makes the count below depend only on this test's two starts.
            JackpotHunter.getInstance().getJackpotForType(type).setConfig(null);
        }

        // The first activity is finished and the hunter is left to settle before the second start,
        // so a single config request proves the second start reused the loaded config.
        startAndLoad().finish();
        waitFor(() -> !JackpotHunter.getInstance().isLoadingNeccessary());
        startAndLoad();

        int configRequests = 0;
        for (String path : requested) {
            configRequests += path.equals("/statics/jackpot_config.json") ? 1 : 0;
        }
        assertEquals(1, configRequests);
    }

    @Test
    public void drawerListsItsRowsAndHomeRowShowsHomeAgain() {
        serveHomeData("12");
        MainActivity activity = startAndLoad();

        ListView drawer = (ListView) activity.findViewById(R.id.main_drawer_list);
        MainMenuAdapter menu = (MainMenuAdapter) drawer.getAdapter();
        assertEquals(3, menu.getCount());
        assertEquals("Home", menu.getItem(0).getName());
        assertEquals("Push-Einstellungen", menu.getItem(1).getName());
        assertEquals(activity.getString(R.string.log_in), menu.getItem(2).getName());

        // Position 1 is the push settings row; opening it replaces the home fragment, so the
        // "home" tag is gone afterwards.
        drawer.performItemClick(null, 1, 1);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("push_notifications"));

        drawer.performItemClick(null, 0, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeScreenFragment);
    }

    @Test
    public void backPopsTheScreenBackStackBeforeLeaving() {
        serveHomeData("12");
        MainActivity activity = startAndLoad();

        // The "sub" screen mode puts the push settings screen on the back stack above home, so the
        // first back press only pops it.
        Lotto24UriHandler.getInstance().handleUri(Uri.parse("de.brareza.app://open_native_view?name=push_notifications&screen_mode_extra=sub"), activity, null);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertFalse(activity.isFinishing());

        // With only the home screen left, the second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aResumedActivityCountsAsActiveUntilPaused() {
        serveHomeData("12");
        ActivityController<MainActivity> controller = start();
        Lotto24Application app = (Lotto24Application) controller.get().getApplication();
        assertTrue(app.hasActiveActivity());
        controller.pause();
        assertFalse(app.hasActiveActivity());
    }

    @Test
    public void olderAppVersionShowsDialogWhoseButtonOpensTheStore() {
        serveHomeData("12");
        // The dialog message is expected to contain this versionName.
        answers.put("/statics/version_check.json", json("{\"versionCode\": 1500200000, \"versionName\": \"1.2.0\"}"));

        MainActivity activity = startAndLoad();
        OldVersionDialogFragment dialog = versionDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        TextView message = (TextView) dialog.getDialog().findViewById(R.id.dialogMessage);
        assertTrue(message.getText().toString().contains("1.2.0"));

        dialog.getDialog().findViewById(R.id.buttonDownload).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.full_version_download_link), store.getDataString());
    }

    @Test
    public void dismissedVersionDialogStaysAwayAfterLeavingAndReturning() {
        serveHomeData("12");
        answers.put("/statics/version_check.json", json("{\"versionCode\": 1500200000, \"versionName\": \"1.2.0\"}"));

        ActivityController<MainActivity> later = start();
        versionDialog(later.get()).getDialog().findViewById(R.id.buttonOK).performClick();
        idle();
        // A full stop and restart cycle, then a recreate below, check that the dismissal outlives
        // both.
        later.pause().stop().restart().start().resume();
        waitForVersionCheck();
        assertNull(later.get().getSupportFragmentManager().findFragmentByTag("old_version"));
        later.recreate();
        waitForVersionCheck();
        assertNull(later.get().getSupportFragmentManager().findFragmentByTag("old_version"));

        // A second activity checks that dismissing with back also keeps the dialog away.
        ActivityController<MainActivity> back = start();
        versionDialog(back.get()).getDialog().onBackPressed();
        idle();
        back.pause().stop().restart().start().resume();
        waitForVersionCheck();
        assertNull(back.get().getSupportFragmentManager().findFragmentByTag("old_version"));
    }

    @Test
    public void currentVersionOrFailedVersionCheckShowsNoDialog() {
        serveHomeData("12");
        answers.put("/statics/version_check.json", json("{\"versionCode\": 1500112002, \"versionName\": \"1.1.2\"}"));
        MainActivity current = startAndLoad();
        waitForVersionCheck();
        assertNull(current.getSupportFragmentManager().findFragmentByTag("old_version"));
        current.finish();

        // Clearing drops the first activity's version check record, so waitForVersionCheck waits
        // for the second activity's own request.
        requested.clear();
        answers.put("/statics/version_check.json", new MockResponse().setResponseCode(500).setBody("Internal Server Error"));
        MainActivity failed = startAndLoad();
        waitForVersionCheck();
        assertNull(failed.getSupportFragmentManager().findFragmentByTag("old_version"));
    }

    /**
     * Serves next draws for Lotto, EuroJackpot and GlücksSpirale, closed draws with winning
     * numbers, both jackpots and a hunter config; only the EuroJackpot jackpot text varies by
     * test.
     */
    private void serveHomeData(String ejpJackpot) {
        // Locale.US keeps the digits and offset in the form the date pattern expects, whatever the
        // default locale is.
        String nextDraw = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                .format(System.currentTimeMillis() + (49L * 60 * 60 * 1000));
        for (String product : new String[]{"LOTTO", "EJP", "gls"}) {
            answers.put(DRAWINFO + product + "/nextdraw", xml("<draw-info><product>" + product + "</product><draw-id>1</draw-id>"
                    + "<date>" + nextDraw + "</date><cutofftime>" + nextDraw + "</cutofftime></draw-info>"));
        }
        answers.put(DRAWINFO + "LOTTO", xml(closedDraw("LOTTO", "4 11 19 27 33 45", "SUPER_NUMBER", "7")));
        answers.put(DRAWINFO + "EJP", xml(closedDraw("EJP", "8 15 23 38 49", "EURO_NUMBER", "3 10")));
        answers.put(DRAWINFO + "LOTTO/jackpot", xml("<Jackpot><isJackpot>true</isJackpot><GK1>26</GK1></Jackpot>"));
        answers.put(DRAWINFO + "EJP/jackpot", xml("<Jackpot><isJackpot>true</isJackpot><GK1>" + ejpJackpot + "</GK1></Jackpot>"));
        answers.put("/statics/jackpot_config.json", json("{\"jackpot_config\": [{\"game\": \"LOTTO\", \"hunter\": {\"limit\": 10}},"
                + " {\"game\": \"EJP\", \"hunter\": {\"limit\": 30}}]}"));
    }

    /**
     * Builds a closed draw dated 2026-12-12 with each space-separated number tagged NORMAL and
     * each extra tagged with extraType; for EJP the extras "3 10" give two EURO_NUMBER entries,
     * and the second, 10, is what result_extra_number_2 shows.
     */
    private static String closedDraw(String product, String numbers, String extraType, String extras) {
        StringBuilder xml = new StringBuilder("<draw-info><product>").append(product)
                .append("</product><draw-id>1</draw-id><date>2026-12-12T12:00:00+0000</date><winning-numbers>");
        for (String number : numbers.split(" ")) {
            xml.append("<number type=\"NORMAL\">").append(number).append("</number>");
        }
        for (String number : extras.split(" ")) {
            xml.append("<number type=\"").append(extraType).append("\">").append(number).append("</number>");
        }
        return xml.append("</winning-numbers></draw-info>").toString();
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml; charset=UTF-8").setBody(body);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Starts MainActivity and waits until the home screen's loaders are done.
     */
    private MainActivity startAndLoad() {
        MainActivity activity = start().get();
        idle();
        // The loading bar's visibility is the signal that the home screen loaders are done.
        View loadingBar = activity.findViewById(R.id.loading_bar);
        waitFor(() -> loadingBar.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The controller is handed to StartedActivities so that stopServer's closeAll can close it
     * after the test.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class);
        StartedActivities.start(activity);
        return activity;
    }

    private static OldVersionDialogFragment versionDialog(MainActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("old_version") != null);
        return (OldVersionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("old_version");
    }

    /**
     * The absence of a dialog cannot be awaited, so after the request is seen five more pauses,
     * about 250 ms, give the response time to be handled before a test asserts no dialog.
     */
    private void waitForVersionCheck() {
        waitFor(() -> requested.contains("/statics/version_check.json"));
        for (int i = 0; i < 5; i++) {
            pause();
        }
    }

    /**
     * Polls up to 200 times at about 50 ms each, roughly 10 seconds, and fails with "timed out" if
     * the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            pause();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The sleep lets server and background threads progress; the idle then runs whatever they
     * posted to the main thread.
     */
    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /**
     * Runs every task queued on Robolectric's main looper, so callbacks posted by finished
     * background work take effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
