/*
 * Exercises log in, profile, log out and relogin through the real screens against its own
 * MockWebServer. The server's dispatcher records every request, answers the login check with
 * whatever loginAnswer holds and answers the profile page with profilePage. Tests set those
 * answers first, then open a screen by its app URI or through the main drawer, act, and wait on
 * the main looper until a dialog, a view text or a loaded url appears. Stored credentials, the
 * session cookie and the relogin flag live in app singletons, so each test prepares them itself
 * with loggedIn or UserInfo calls. Scheduled alarms and started activities are read from
 * Robolectric shadows.
 */
package de.brareza.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.activities.MainMenuAdapter;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.login.LoginReceiver;
import de.brareza.app.models.login.LoginManager;
import de.brareza.app.models.login.UserCredentials;
import de.brareza.app.models.login.UserInfo;
import de.brareza.app.utilities.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Log in, profile, log out and relogin (issue 10) against a MockWebServer standing in for the web
 * shop.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private static final String APP = "de.brareza.app://";
    /**
     * The login form posts here; a request made with a session carries ";jsessionid=..." before
     * the '?', so tests looking for a session rewrite this path.
     */
    private static final String LOGIN_PATH = "/webshop/j_acegi_security_check?spring-security-redirect=/common/profile/overview.htm";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list on the server's thread while tests read it, hence a
     * copy-on-write list.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Read on the server thread when the login check arrives, so a test must set it before logging
     * in.
     */
    private volatile MockResponse loginAnswer;
    private volatile String profilePage = "";
    private String base;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (request.getPath().startsWith("/webshop/j_acegi_security_check")) {
                    return loginAnswer;
                } else if (request.getPath().startsWith("/webshop/profile/player.htm")) {
                    return new MockResponse().setBody(profilePage);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The trailing slash is cut so that base + "/webshop/..." gives a single slash in the
        // expected urls.
        base = server.url("/").toString().replaceAll("/$", "");
        Lotto24Constants.setBaseUrl(base);
    }

    @After
    public void tearDown() throws Exception {
        StartedActivities.closeAll();
        server.shutdown();
    }


    private MockResponse loginRedirect(String location, String session) {
        // Answers the login check with a 302 to the given path on this server; the target path is
        // what tells success from failure.
        MockResponse response = new MockResponse().setResponseCode(302).addHeader("Location", base + location);
        // A null session leaves out the Set-Cookie header, so the login hands the app no new
        // session.
        return session == null ? response : response.addHeader("Set-Cookie", "JSESSIONID=" + session + "; Path=/webshop");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Allows 15 seconds; each round checks the deadline, idles the main looper and sleeps 10
        // ms so the background login task can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the dialog shown last, once the running task has shown one. */
    private static String awaitDialogText() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        StringBuilder sb = new StringBuilder();
        // The text is gathered from the whole view tree because title, message and buttons sit in
        // different views; EditText and Button are TextViews too, so their texts are included.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    private static LottoSubactivity open(Intent intent) {
        LottoSubactivity activity = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, intent));
        idle();
        return activity;
    }

    private LottoSubactivity open(String uri) {
        return open(new Intent(context, LottoSubactivity.class).putExtra("url.extra", uri));
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** MainActivity with its drawer's log-in/profile row tapped. */
    private static MainActivity mainWithUserRow() {
        MainActivity main = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        idle();
        ListView drawer = (ListView) main.findViewById(R.id.main_drawer_list);
        // The user row is the drawer's last entry, so its index is count - 1.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        idle();
        return main;
    }

    private LottoSubactivity loginScreenFromDrawer() {
        mainWithUserRow().findViewById(R.id.login_btn).performClick();
        // The login button only records an intent, which is replayed into a real LottoSubactivity.
        return open(app.getNextStartedActivity());
    }

    private static void logIn(Activity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.loginText)).setText(login);
        ((EditText) activity.findViewById(R.id.passwordText)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    private static void loggedIn(String session) throws Exception {
        // Saves credentials and sets the session cookie directly, so a test starts logged in
        // without making a login request.
        LoginManager.saveCredentials(new UserCredentials("max@example.org", "geheim", session));
        UserInfo.getInstance().setCookie(session);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void loginStoresEncryptedCredentialsAndSessionThenOpensProfile() throws Exception {
        loginAnswer = loginRedirect("/common/profile/overview.htm", "S1");
        // A temporary session from the basket is set before logging in.
        UserInfo.setTemporarySession("T0");
        LottoSubactivity activity = loginScreenFromDrawer();

        logIn(activity, "max@example.org", "geheim");

        assertTrue(awaitDialogText().contains(context.getString(R.string.login_ok)));
        // the basket's temporary session goes along and ends with the login
        RecordedRequest post = requests.stream().filter(r -> r.getPath().equals(LOGIN_PATH.replace("?", ";jsessionid=T0?"))).findFirst().get();
        assertFalse(UserInfo.hasTemporarySession());
        // The body is form-encoded, so '@' becomes %40.
        assertEquals("j_username=max%40example.org&j_password=geheim", post.getBody().readUtf8());
        // The stored preference must not hold the login in plain text, while LoginManager still
        // reads it back below.
        assertFalse(Preferences.getString("lotto.login").contains("max"));
        UserCredentials stored = LoginManager.getStoredCredentials();
        assertEquals("max@example.org", stored.getLogin());
        assertEquals("geheim", stored.getPassword());
        assertEquals("S1", stored.getCookies());
        assertEquals("S1", UserInfo.getInstance().getCookie());
        // A successful login schedules an alarm whose intent carries the relogin action.
        Intent relogin = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(LoginReceiver.ACTION_RELOGIN, relogin.getAction());

        // Closing the success dialog is what moves on to the profile screen and finishes the login
        // screen with RESULT_OK.
        closeDialog();

        Intent profile = app.getNextStartedActivity();
        assertEquals("profile", Uri.parse(profile.getStringExtra("url.extra")).getQueryParameter("name"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongCredentialsShowFailureAndKeepNothing() throws Exception {
        // Failure is a redirect to the failed page; its cookie T1 must not be kept as the user's
        // session.
        loginAnswer = loginRedirect("/webshop/login/loginFailed.htm", "T1");
        LottoSubactivity activity = open(APP + "open_native_view?name=login&screen_mode_extra=sub");

        logIn(activity, "max@example.org", "falsch");

        assertTrue(awaitDialogText().contains(context.getString(R.string.login_failed)));
        assertFalse(LoginManager.hasUserCredentialsStored());
        assertNull(UserInfo.getInstance().getCookie());
        assertNull(alarms().getNextScheduledAlarm());
        // The button is enabled again after the failure so the user can retry, and the screen
        // stays open.
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPasswordIsRejectedWithoutRequest() {
        LottoSubactivity activity = open(APP + "open_native_view?name=login&screen_mode_extra=sub");

        logIn(activity, "max@example.org", "");

        assertTrue(awaitDialogText().contains(context.getString(R.string.login_failed)));
        // The empty password is refused on the device, so the server never sees a request.
        assertTrue(requests.isEmpty());
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void droppedConnectionShowsNetworkError() throws Exception {
        // The server closes the connection after reading the login request, so the client gets no
        // response at all.
        loginAnswer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        LottoSubactivity activity = open(APP + "open_native_view?name=login&screen_mode_extra=sub");

        logIn(activity, "max@example.org", "geheim");

        assertTrue(awaitDialogText().contains(context.getString(R.string.network_error_handling_popup_title)));
        assertFalse(LoginManager.hasUserCredentialsStored());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerAndResetPasswordOpenTheirPages() {
        LottoSubactivity choice = open(APP + "open_native_view?name=login_register&screen_mode_extra=sub");
        View register = choice.findViewById(R.id.register_btn);

        // Two quick taps must start only one page.
        register.performClick();
        register.performClick();

        Intent page = app.getNextStartedActivity();
        assertNull("a second quick tap opens nothing", app.getNextStartedActivity());
        // With no one logged in, the register page opens with an empty jsessionid and the partner
        // parameter.
        assertEquals(base + "/webshop/register/register.htm;jsessionid=?partnerId=android_lite", loaded(open(page)));

        open(APP + "open_native_view?name=login").findViewById(R.id.reset_password).performClick();
        assertEquals(base + "/webshop/login/requestTemporaryPassword.htm;jsessionid=", loaded(open(app.getNextStartedActivity())));
    }

    @Test
    public void profileShowsUserNameFromProfilePageAndOpensAccountPages() throws Exception {
        loggedIn("S1");
        // The profile page labels the first and last name; the drawer must show both joined by a
        // space.
        profilePage = "<div>\n<strong>Vorname:</strong><span>Max</span>\n<strong>Nachname:</strong><span>Mustermann</span>\n</div>";

        MainActivity main = mainWithUserRow();

        TextView name = (TextView) main.findViewById(R.id.profile_user_name);
        waitFor(() -> "Max Mustermann".equals(name.getText().toString()));
        // The profile page must have been requested with session S1 in the path.
        assertTrue(requests.stream().anyMatch(r -> r.getPath().equals("/webshop/profile/player.htm;jsessionid=S1")));

        main.findViewById(R.id.mein_spielkonto_btn).performClick();
        Intent page = app.getNextStartedActivity();
        // The account button opens a web screen whose content parameter is the transaction history
        // path.
        assertEquals("/webshop/payment/transaction_history.htm", Uri.parse(page.getStringExtra("url.extra")).getQueryParameter("content"));
    }

    @Test
    public void logoutEndsSessionAndDrawerRowOffersLogInAgain() throws Exception {
        loggedIn("S1");
        MainActivity main = mainWithUserRow();
        // The profile fragment is found by its tag so that its private logout web view can be read
        // below.
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("profile");

        main.findViewById(R.id.logout_btn).performClick();

        // Credentials are gone right after the click, before the web logout finishes.
        assertFalse(LoginManager.hasUserCredentialsStored());
        Field field = ProfileFragment.class.getDeclaredField("logOutWebView");
        field.setAccessible(true);
        WebView hidden = (WebView) field.get(profile);
        // The hidden web view calls the shop's logout url with the old session.
        assertEquals(base + "/webshop/login/logout.htm;jsessionid=S1", shadowOf(hidden).getLastLoadedUrl());
        // the shop sends the logged-out user to its home page
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, base + "/webshop/home.htm"));
        idle();

        assertNull(UserInfo.getInstance().getCookie());
        MainMenuAdapter drawer = (MainMenuAdapter) ((ListView) main.findViewById(R.id.main_drawer_list)).getAdapter();
        // The drawer's last row turns back into the log-in entry, and the login_register fragment
        // is shown in place of the profile.
        assertEquals(context.getString(R.string.log_in), drawer.getItem(drawer.getCount() - 1).getName());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("login_register"));
    }

    @Test
    public void reloginAlarmMarksSessionAndNextWebPageLogsInAgain() throws Exception {
        loggedIn("OLD");
        loginAnswer = loginRedirect("/common/profile/overview.htm", "NEW");
        // The relogin alarm is started by a broadcast to the receiver; the scheduled alarm is then
        // fired by sending its PendingIntent directly.
        context.sendBroadcast(new Intent(context, LoginReceiver.class).setAction(LoginReceiver.ACTION_START_RELOGIN_ALARM));
        idle();

        alarms().getNextScheduledAlarm().operation.send();
        idle();

        // Firing marks the session for relogin and drops the stored cookie, without making a login
        // request yet.
        assertTrue(UserInfo.getInstance().getRelogin());
        assertNull(LoginManager.getStoredCredentials().getCookies());
        LottoSubactivity page = open(APP + "open_web_view?content=/webshop/payment/transaction_history.htm&screen_mode_extra=sub");
        // Opening any web page logs in again first; the page then loads with the new session NEW,
        // and the flag is cleared.
        waitFor(() -> loaded(page).equals(base + "/webshop/payment/transaction_history.htm;jsessionid=NEW"));
        assertFalse(UserInfo.getInstance().getRelogin());
    }

    @Test
    public void failedReloginWipesCredentialsAndRestartsMainActivity() throws Exception {
        // Credentials without a session plus the relogin flag make the next web page try to log in
        // again.
        loggedIn(null);
        UserInfo.getInstance().setRelogin(true);
        loginAnswer = loginRedirect("/webshop/login/loginFailed.htm", null);
        // The login check redirects to the failed page without a cookie, so the relogin fails.
        open(APP + "open_web_view?content=/webshop/profile/player.htm&screen_mode_extra=sub");

        assertTrue(awaitDialogText().contains(context.getString(R.string.relogin_failed)));
        closeDialog();

        Intent main = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only these two flags are masked out, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertFalse(LoginManager.hasUserCredentialsStored());
    }
}
