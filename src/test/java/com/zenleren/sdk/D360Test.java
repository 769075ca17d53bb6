/*
 * Runs the SDK end to end under Robolectric against a MockWebServer that stands as its event
 * endpoint, and checks both what the SDK stores in its events table and what it sends. setUp fakes
 * device state and installs a dispatcher whose answers are steered by the registerCode, batchCode
 * and failing fields. Tests drive the D360 facade and activity lifecycles, call flush, then use
 * runServices to drain recorded service intents and collect new requests, and read stored rows as
 * "name STATUS" strings. tearDown shuts the SDK down and resets its singletons so the next test's
 * application start initialises it again.
 */
package com.zenleren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zenleren.sdk.core.Container;
import com.zenleren.sdk.core.SdkCore;
import com.zenleren.sdk.network.d360.overlay.D360OverlayActivity;
import com.zenleren.sdk.network.d360.storage.EventEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK as the app starts it (Lotto24Application initialises it), talking to a local event
 * server set with D360.setApiUrl. Services are run by hand: Robolectric only records startService.
 */
@RunWith(RobolectricTestRunner.class)
// DateUtil, instrumented, reads Robolectric's clock, which the tests move on.
@Config(instrumentedPackages = "com.zenleren.sdk.utils")
public class D360Test {

    /**
     * The listener name passed to handlePushPayload in every push test.
     */
    private static final String LISTENER = "PushProvider.onMessageReceived";

    private Application app;
    private MockWebServer server;
    /**
     * The two codes and the failing set are read by the dispatcher on MockWebServer's own threads
     * while tests change them, hence volatile and a synchronized set.
     */
    private volatile int registerCode = 200;
    private volatile int batchCode = 200;
    /**
     * Names of events that the dispatcher reports as "failure" in events_status.
     */
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Count of server requests already returned by runServices; comparing it with getRequestCount
     * keeps the blocking takeRequest from waiting for a request that never comes.
     */
    private int taken;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test's application start initialises the SDK (resetSdk undoes the last one).
        assertSame(app, SdkCore.getInstance().getContext());
        assertTrue(SdkCore.getInstance().isInitialized());
        // The send query wants nextTryAt (0 for new events) below now, in seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Drops the intents recorded during application start, so tests only see services started
        // by their own calls.
        shadowOf(app).clearStartedServices();
        // What a device has and Robolectric lacks: a network type name and the sticky battery state.
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
        // Sent as sticky, so code that later reads the battery state gets level 45 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the overlay page path gets HTML; every other request is treated as an event
                // batch.
                if (request.getPath().equals("/o.html")) {
                    return new MockResponse().setBody("<html><body>Overlay</body></html>");
                }
                JSONArray status = new JSONArray();
                try {
                    for (JSONObject event : events(request)) {
                        // A batch with a registration event is answered at once in registerCode's
                        // status with token-1 and device-1, whatever else the batch holds.
                        if (event.getString("name").equals("d360_register")) {
                            return new MockResponse().setResponseCode(registerCode).setBody("{\"events_status\":[{\"id\":\""
                                    + event.getString("id") + "\",\"status\":\"success\",\"registration_data\":"
                                    + "{\"api_token\":\"token-1\",\"device_id\":\"device-1\"}}]}");
                        }
                        // Other events are named in events_status only when failing; the tests
                        // below show the SDK drops events left out of it as delivered.
                        if (failing.contains(event.getString("name"))) {
                            status.put(new JSONObject().put("id", event.getString("id")).put("status", "failure"));
                        }
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object with an events array gets 400.
                    return new MockResponse().setResponseCode(400);
                }
                return new MockResponse().setResponseCode(batchCode).setBody("{\"events_status\":" + status + "}");
            }
        });
        server.start();
        // This path must match the one the batch test asserts.
        D360.setApiUrl(server.url("/xray/events/sdk/v1").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        resetSdk();
    }

    /** Leaves a fresh SdkCore, so that the next application start initialises it again. */
    private static void resetSdk() throws Exception {
        // A registration refusal may already have shut the SDK down, so sdkShutdown only runs
        // while it is still initialised.
        if (SdkCore.getInstance().isInitialized()) {
            SdkCore.getInstance().sdkShutdown();
        }
        Field container = SdkCore.class.getDeclaredField("mContainer");
        container.setAccessible(true);
        container.set(SdkCore.getInstance(), new Container());
        // Each init registers its receivers with this singleton; drop the finished SDK's ones.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    public void appStartInitialisesSdkWithoutNetwork() {
        String instanceId = prefs("D360settings").getString("AppInstanceId", null);
        assertEquals(36, instanceId.length());
        assertEquals(app.getString(de.brareza.app.R.string.d360_app_id), D360.getSdkOptions().getAppId());
        // Nothing reaches the server before a flush or a lifecycle event.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void customEventWaitsForFlushThenGoesOutSignedAfterRegistration() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ticket", "6aus49");
        D360.events().logCustomEvent("ticket_saved", params);
        assertTrue(rows().contains("ticket_saved QUEUED"));
        // No started service means logging alone does not trigger a send.
        assertNull(shadowOf(app).getNextStartedService());

        D360.events().flush();
        // With no token stored yet, the flushed service first registers and then sends the batch,
        // which is why exactly two requests arrive.
        List<RecordedRequest> sent = runServices();

        assertEquals(2, sent.size());
        assertEquals("[d360_register]", names(sent.get(0)).toString());
        // The registration goes out without a token; the batch after it carries the token and
        // device id from the dispatcher's answer.
        assertNull(sent.get(0).getHeader("D360-Api-Token"));
        RecordedRequest batch = sent.get(1);
        assertEquals("POST", batch.getMethod());
        assertEquals("/xray/events/sdk/v1", batch.getPath());
        assertEquals("application/json", batch.getHeader("Content-Type"));
        assertEquals("token-1", batch.getHeader("D360-Api-Token"));
        assertEquals("device-1", batch.getHeader("D360-Device-Id"));
        assertEquals(D360.getSdkOptions().getAppId(), batch.getHeader("D360-App-Id"));
        assertNotNull("unsigned: the API key must be hex", batch.getHeader("D360-Signature"));
        // The header must equal the signature recomputed here from the exact body sent.
        assertEquals(signature(body(batch)), batch.getHeader("D360-Signature"));
        JSONObject json = new JSONObject(body(batch));
        assertEquals(prefs("D360settings").getString("AppInstanceId", null),
                json.getJSONObject("environment").getString("app_instance_id"));
        JSONObject event = find(batch, "ticket_saved");
        assertEquals("6aus49", event.getJSONObject("properties").getString("ticket"));
        assertFalse(event.has("metaData"));
        // On success the row is removed rather than left QUEUED or SENDING.
        assertFalse(rows().contains("ticket_saved QUEUED"));
        assertFalse(rows().contains("ticket_saved SENDING"));
    }

    @Test
    public void eventsStatusFailureKeepsEventAndRetriesItLater() throws Exception {
        D360.events().logCustomEvent("kept", null);
        D360.events().logCustomEvent("sent", null);
        // failing is only read when the dispatcher answers, so setting it after logging still
        // applies to this flush.
        failing.add("kept");
        D360.events().flush();
        runServices();
        assertTrue(rows().contains("kept FAILED"));
        // The trailing space matches a row for "sent" in any status.
        assertFalse(rows().toString().contains("sent "));

        D360.events().flush();
        // The failed event is not due yet right after failing, so a flush sends nothing.
        assertTrue(namesOf(runServices()).isEmpty());

        failing.clear();
        // 301 seconds on the clock makes the failed event due again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        D360.events().flush();
        assertTrue(namesOf(runServices()).contains("kept"));
        assertFalse(rows().toString().contains("kept "));
    }

    @Test
    public void batchServerErrorKeepsEventsAndClientErrorDropsThem() throws Exception {
        // Registering first keeps the registration answer, which uses registerCode, out of the
        // batch codes tested below.
        register();
        batchCode = 500;
        D360.events().logCustomEvent("first", null);
        D360.events().flush();
        // A 500 answer keeps the event and marks it FAILED.
        assertTrue(namesOf(runServices()).contains("first"));
        assertTrue(rows().contains("first FAILED"));

        batchCode = 400;
        D360.events().logCustomEvent("second", null);
        D360.events().flush();
        // Only second goes out, since first is not due again yet; the 400 removes second while
        // first stays FAILED.
        assertEquals("[second]", namesOf(runServices()).toString());
        assertFalse(rows().toString().contains("second "));
        assertTrue(rows().contains("first FAILED"));
    }

    @Test
    public void registrationRefusedShutsSdkDown() throws Exception {
        registerCode = 403;
        D360.events().logCustomEvent("never_sent", null);
        D360.events().flush();
        List<RecordedRequest> sent = runServices();
        // The refusal's shutdown is done on the main looper, so it must be idled before the SDK
        // state is checked.
        idle();
        // Only the registration went out; the queued event never did, and no token was stored.
        assertEquals(1, sent.size());
        assertEquals("[d360_register]", names(sent.get(0)).toString());
        assertFalse(SdkCore.getInstance().isInitialized());
        assertNull(prefs("D360settings").getString("ApiToken", null));
    }

    @Test
    public void sdkRefusedAtRegistrationStartsAgainAndIsRefusedAgain() throws Exception {
        registerCode = 403;
        register();
        idle();
        assertFalse(SdkCore.getInstance().isInitialized());

        // Re-init with the same options; the URL is set again so the restarted SDK also talks to
        // the mock server.
        D360.init(D360.getSdkOptions(), app);
        assertTrue(SdkCore.getInstance().isInitialized());
        D360.setApiUrl(server.url("/xray/events/sdk/v1").toString());
        D360.events().logCustomEvent("after_restart", null);
        assertTrue(rows().contains("after_restart QUEUED"));

        // The restart added a second shutdown receiver; both get the next refusal.
        register();
        idle();
        assertFalse(SdkCore.getInstance().isInitialized());
    }

    @Test
    public void disabledTrackingStoresNoCustomEvents() throws Exception {
        // Counted first, since application start may already have stored rows.
        int stored = rows().size();
        D360.events().setEventTrackingDisabled(true);
        D360.events().logCustomEvent("blocked", null);
        D360.events().logSubscriptionToContent("blocked_channel", "Kanal", -1, null);
        D360.urls().reportDeepLinkOpened("de.brareza.app://home");
        // While tracking is off, the custom and subscription events are not stored, and only the
        // deep-link report adds a row.
        assertEquals(stored + 1, rows().size());
        assertTrue(rows().contains("d360_deeplink_opened QUEUED"));

        // Re-enabling applies to the very next log.
        D360.events().setEventTrackingDisabled(false);
        D360.events().logCustomEvent("allowed", null);
        assertTrue(rows().contains("allowed QUEUED"));
    }

    @Test
    public void sessionStartsOnResumeAndSurvivesShortBackground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Idling runs the lifecycle work posted to the main looper, which stores the session
        // start.
        idle();
        assertTrue(rows().contains("d360_session_start QUEUED"));
        // The first send holds registration and app open only, not the queued session start.
        assertEquals("[d360_register, d360_app_open]", namesOf(runServices()).toString());

        activity.pause().stop();
        // App close only appears once the main looper has run for a second after the stop.
        idleFor(1000);
        assertTrue(namesOf(runServices()).contains("d360_app_close"));

        // A minute in the background, well short of thirty minutes, then a new activity resumes
        // the same session.
        idleFor(60000);
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        // No session row means no new start or end was stored, and the first start has left the
        // table.
        assertFalse(rows().toString().contains("d360_session"));
    }

    @Test
    public void sessionEndsAfterThirtyMinutesInBackground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        idle();
        activity.pause().stop();
        idleFor(1000);
        runServices();

        // Only the clock moves here, 31 minutes; the session end and new start are stored when the
        // next activity resumes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        assertTrue(rows().contains("d360_session_end QUEUED"));
        assertTrue(rows().contains("d360_session_start QUEUED"));
    }

    @Test
    public void appStaysOpenWhenFirstOfTwoSameClassActivitiesStops() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The second activity starts and resumes between the first's pause and stop, as when one
        // screen opens another, so no app close may be stored.
        first.pause();
        Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        idleFor(1000);
        assertFalse(rows().toString().contains("d360_app_close"));
    }

    @Test
    public void pushTokenIsStoredAndSentAtOnce() throws Exception {
        // The token is saved and sent without a flush; runServices returns registration then the
        // batch, hence index 1.
        D360.push().registerPushToken("fcm-token");
        assertEquals("fcm-token", prefs("D360settings").getString("PushToken", null));

        RecordedRequest update = runServices().get(1);
        assertEquals("fcm-token", find(update, "d360_push_token_update").getJSONObject("properties").getString("device_token"));
        assertTrue(new JSONObject(body(update)).getJSONObject("device").getBoolean("notification_registered"));
    }

    @Test
    public void pushInBackgroundShowsNotificationAndTapRunsAction() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the only activity and idling a second puts the app in the background.
        activity.pause().stop();
        idleFor(1000);

        D360.push().handlePushPayload(push("p-1", true, "{\"n\":\"ping\"}"), LISTENER);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id given in the push payload, 42.
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("Gewinn", shadowOf(notification).getContentTitle().toString());
        // In the background the received event is only stored once the notification is tapped.
        assertFalse(rows().toString().contains("d360_push_received"));

        // Starting an activity with the notification's saved intent plays the tap, which stores
        // received, tapped and the ping action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(Activity.class, tap).setup();
        List<String> rows = rows();
        assertTrue(rows.contains("d360_push_received QUEUED"));
        assertTrue(rows.contains("d360_notification_tapped QUEUED"));
        assertTrue(rows.contains("d360_ping QUEUED"));
    }

    @Test
    public void pushInForegroundRunsActionWithoutNotification() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();

        D360.push().handlePushPayload(push("p-2", true, "{\"n\":\"ping\"}"), LISTENER);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the foreground no notification is posted and the action runs at once, between
        // received and executed reports.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        List<String> rows = rows();
        assertTrue(rows.contains("d360_push_received QUEUED"));
        assertTrue(rows.contains("d360_report_action_received QUEUED"));
        assertTrue(rows.contains("d360_ping QUEUED"));
        assertTrue(rows.contains("d360_report_action_executed QUEUED"));
        assertFalse(rows.contains("d360_notification_tapped QUEUED"));
    }

    @Test
    public void overlayIsPreloadedShownAndClosedByItsLink() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // The dispatcher serves /o.html as the overlay page.
        String url = "http://127.0.0.1:" + server.getPort() + "/o.html";
        D360.push().handlePushPayload(push("p-3", false, "{\"n\":\"overlay\",\"p\":{\"overlayId\":\"o1\",\"t\":\"html\","
                + "\"d\":{\"u\":\"" + url + "\",\"preload\":true},\"isOverlayFullscreen\":true}}"), LISTENER);
        // Running services performs the preload, after which the preload report is queued.
        runServices();
        assertTrue(rows().contains("d360_report_overlay_preloaded QUEUED"));

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(D360OverlayActivity.class.getName(), shown.getComponent().getClassName());
        D360OverlayActivity overlay = Robolectric.buildActivity(D360OverlayActivity.class, shown).setup().get();
        WebView webView = overlay.findViewById(R.id.overlayWebview);
        // The WebView loads a page whose URL ends in the overlayId, o1, not the served path.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/o1.html"));
        assertTrue(rows().contains("d360_report_overlay_opened QUEUED"));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "d360://action?actionJSON="
                + Uri.encode("{\"n\":\"ping\"}"));
        assertTrue(rows().contains("d360_report_overlay_clicked QUEUED"));
        assertTrue(rows().contains("d360_ping QUEUED"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "d360://action?actionJSON="
                + Uri.encode("{\"n\":\"ping\",\"p\":{\"label\":\"100% Bonus\"}}"));
        // The second action, whose label holds a percent sign encoded by Uri.encode, also runs, so
        // there are two ping rows.
        assertEquals(2, Collections.frequency(rows(), "d360_ping QUEUED"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "d360://close");
        assertTrue(overlay.isFinishing());
        assertTrue(rows().contains("d360_report_overlay_closed QUEUED"));
    }

    @Test
    public void deepLinkIsReportedAndUserIdAndChannelChange() throws Exception {
        // Starting an activity with a VIEW intent is what gets the deep link reported.
        Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("de.brareza.app://lotto"))).setup();
        D360.users().changeUserId("kunde-7");
        D360Channel channel = D360Channel.getPushChannel();
        channel.setOptIn(false);
        D360.updateChannel(channel);
        D360.events().flush();

        List<RecordedRequest> sent = runServices();
        // The last request is the batch, since registration, when needed, goes first.
        RecordedRequest batch = sent.get(sent.size() - 1);
        assertEquals("de.brareza.app://lotto", find(batch, "d360_deeplink_opened").getJSONObject("properties").getString("url"));
        JSONObject settings = find(batch, "d360_channel_settings");
        assertEquals("kunde-7", settings.getString("external_user_id"));
        assertFalse(settings.getJSONObject("properties").getJSONObject("channel").getBoolean("opted_in"));
    }

    // ---- helpers

    /** Registers the SDK with the server and forgets the requests. */
    private void register() throws Exception {
        D360.events().flush();
        runServices();
    }

    /** Runs every started D360BackgroundService intent, returning what reached the server. */
    private List<RecordedRequest> runServices() throws Exception {
        Intent intent;
        // Drains every recorded start; intents for other services are discarded.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(D360BackgroundService.class.getName())) {
                // onHandleIntent is called directly on a new instance, so the intent runs on the
                // test thread.
                new D360BackgroundService().onHandleIntent(intent);
            }
        }
        List<RecordedRequest> sent = new ArrayList<>();
        while (server.getRequestCount() > taken) {
            sent.add(server.takeRequest());
            taken++;
        }
        return sent;
    }

    /** Each stored event as "name STATUS". */
    private List<String> rows() throws Exception {
        // The DatabaseController service is the SDK's SQLiteOpenHelper for the events table.
        SQLiteOpenHelper db = (SQLiteOpenHelper) SdkCore.getInstance().getService("DatabaseController");
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT payload, status FROM events", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // The status column holds the ordinal of EventEntity.Status, so values()[n] gives its
            // name.
            rows.add(new JSONObject(cursor.getString(0)).getString("name") + " "
                    + EventEntity.Status.values()[cursor.getInt(1)]);
        }
        cursor.close();
        return rows;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String body(RecordedRequest request) {
        // Reading a clone leaves the body buffer whole, so the dispatcher and the test can both
        // read the same request.
        return request.getBody().clone().readUtf8();
    }

    private static List<JSONObject> events(RecordedRequest request) throws Exception {
        JSONArray array = new JSONObject(body(request)).getJSONArray("events");
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(array.getJSONObject(i));
        }
        return events;
    }

    private static List<String> names(RecordedRequest request) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events(request)) {
            names.add(event.getString("name"));
        }
        return names;
    }

    private static List<String> namesOf(List<RecordedRequest> requests) throws Exception {
        List<String> names = new ArrayList<>();
        for (RecordedRequest request : requests) {
            names.addAll(names(request));
        }
        return names;
    }

    private static JSONObject find(RecordedRequest request, String name) throws Exception {
        for (JSONObject event : events(request)) {
            if (event.getString("name").equals(name)) {
                return event;
            }
        }
        // The message lists the event names the request did hold.
        throw new AssertionError(name + " not in " + names(request));
    }

    /** Base64 of HMAC-SHA512 over the body, keyed with the hex-decoded API key. */
    private static String signature(String body) throws Exception {
        String hex = D360.getSdkOptions().getApiKey();
        // Two hex characters make one byte, so a 128-character key gives 64 bytes.
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key, "HmacSHA512"));
        // NO_WRAP keeps the Base64 on one line, as a header value needs.
        return Base64.encodeToString(mac.doFinal(body.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** A v3 push: tracking id, optional notification (id 42), and an action. */
    private static JSONObject push(String pid, boolean notification, String action) throws Exception {
        // The tr object carries the push id, and a holds the action parsed from its JSON text.
        JSONObject d360 = new JSONObject().put("tr", new JSONObject().put("pid", pid)).put("a", new JSONObject(action));
        if (notification) {
            d360.put("notification", new JSONObject().put("title", "Gewinn").put("body", "Jackpot").put("id", 42));
        }
        return new JSONObject().put("d360", d360);
    }

    private static void idle() {
        // Runs every main-looper task already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the clock forward and runs the tasks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
