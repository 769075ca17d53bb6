/*
 * Tests incoming pushes by handing RemoteMessage objects straight to
 * LottoMessagingService.onMessageReceived, and token refreshes to
 * LottoInstanceIdService.onTokenRefresh. A push is shown only for a channel subscribed through
 * PushUtils. When no screen is open it becomes a notification whose tap intent opens MainActivity,
 * and MainActivity then shows the "notification" dialog. When a screen is in front, the dialog
 * appears on that screen and no notification is posted. setUp resets EventBus's default instance
 * by reflection and points the base URL at a 404-only MockWebServer, and tearDown closes every
 * screen and stops the server.
 */
package de.brareza.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zenleren.sdk.core.SdkCore;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.LottoActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.fragments.NotificationDialogFragment;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receiving pushes (issue 11): the platform's calls into the messaging and instance id services,
 * and the notification dialog of the screen in front (issue 21).
 */
@RunWith(RobolectricTestRunner.class)
public class LottoMessagingServiceTest {
    /**
     * An app URI used as a push link; following it should load the results page in MainActivity's
     * web_view.
     */
    private static final String RESULTS_PAGE = "de.brareza.app://open_web_view?content=/webshop/product/lottonormal/result";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The server origin with no trailing slash, which is what the expected page URL is built on.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // activities of earlier tests never paused, so they would still be subscribed
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        base = server.url("/").toString().replaceAll("/$", "");
        Lotto24Constants.setBaseUrl(base);
    }

    @After
    public void tearDown() throws Exception {
        StartedActivities.closeAll();
        server.shutdown();
    }


    /**
     * The "channels" value decides whether the push is shown at all, the content is the same for
     * every push, and title and url are left out when null to exercise the defaults.
     */
    private static RemoteMessage push(String channels, String title, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("channels", channels);
        data.put("content", "Die Gewinnzahlen vom Samstag sind da.");
        if (title != null) {
            data.put("title", title);
        }
        if (url != null) {
            data.put("url", url);
        }
        return new RemoteMessage(data);
    }

    private static void receive(RemoteMessage message) {
        // setupService takes the service through its creation before the message is handed in;
        // idling then runs main-thread work such as showing the dialog.
        Robolectric.setupService(LottoMessagingService.class).onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Dialog notificationDialog(LottoActivity main) {
        // Idles first so that a pending fragment transaction commits; if no dialog was shown, the
        // lookup returns null and getDialog throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((NotificationDialogFragment) main.getSupportFragmentManager().findFragmentByTag("notification")).getDialog();
    }

    @Test
    public void tokenRefreshRegistersTokenWithSdk() {
        Robolectric.setupService(LottoInstanceIdService.class).onTokenRefresh();

        // The token stored in the SDK's push controller must match the one Firebase reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SdkCore.getInstance().get360NetworkPushController().getPushToken());
    }

    @Test
    public void subscribedPushInBackgroundShowsNotificationWhoseDialogOpensTheLink() {
        // Subscriptions are stored through PushUtils, and an unsubscribed channel shows nothing,
        // as the last test checks.
        PushUtils.setChannelSubscription("lotto.result", true);

        receive(push("lotto.result", "Gewinnzahlen", RESULTS_PAGE));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Gewinnzahlen", notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow exposes the intent wrapped inside the notification's PendingIntent.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // Starting MainActivity with the tapped intent is what brings up the dialog with the push
        // content.
        MainActivity main = StartedActivities.start(Robolectric.buildActivity(MainActivity.class, tapped));
        Dialog dialog = notificationDialog(main);
        assertEquals("Die Gewinnzahlen vom Samstag sind da.", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        // The Go-to button follows the push link, which loads the results page with an empty
        // session parameter.
        dialog.findViewById(R.id.buttonGoTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = (WebView) main.findViewById(R.id.web_view);
        assertEquals(base + "/webshop/product/lottonormal/result;jsessionid=", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void firstNotificationStaysTappableAfterPushForAnotherChannel() {
        PushUtils.setChannelSubscription("lotto.result", true);
        PushUtils.setChannelSubscription("ejp.result", true);

        receive(push("lotto.result", "Gewinnzahlen", RESULTS_PAGE));
        // Keeps the first tap intent so that the test can check it survives a push on another
        // channel.
        PendingIntent first = notifications().get(0).contentIntent;
        receive(push("ejp.result", "Eurojackpot", null));

        // Each push on a different channel gets its own notification.
        assertEquals(2, notifications().size());
        assertFalse(shadowOf(first).isCanceled());
    }

    @Test
    public void pushWithoutTitleWhileAppIsShownOpensDialogWithDefaultTitle() {
        PushUtils.setChannelSubscription("ejp.jackpot.30", true);
        MainActivity main = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));

        receive(push("ejp.jackpot.30", null, null));

        Dialog dialog = notificationDialog(main);
        // Without a title, the dialog uses the notification_title resource, and without a url the
        // Go-to button is GONE.
        assertEquals(main.getString(R.string.notification_title), shadowOf(dialog).getTitle());
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonGoTo).getVisibility());
        // The app is in front, so only the dialog shows and nothing goes to the notification
        // manager.
        assertTrue(notifications().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushWhileWebPageIsInFrontShowsTitledDialogOnThatPage() {
        PushUtils.setChannelSubscription("lotto.result", true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        StartedActivities.start(home);
        // Pausing leaves only the page screen resumed, so the dialog must go to that screen.
        home.pause(); // the home screen opened the page and waits behind it
        Intent page = new Intent(context, LottoSubactivity.class).putExtra("url.extra", RESULTS_PAGE);
        LottoSubactivity sub = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, page));

        receive(push("lotto.result", "Gewinnzahlen", null));

        Dialog dialog = notificationDialog(sub);
        TextView title = (TextView) dialog.findViewById(android.R.id.title);
        assertEquals("Gewinnzahlen", title.getText().toString());
        assertTrue(title.isShown());
        // The paused home screen gets no dialog of its own.
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("notification"));
        assertTrue(notifications().isEmpty());
        View window = dialog.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so drawing here also checks that
        // the dialog window was laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
    }

    @Test
    public void pushForUnsubscribedOrNoChannelShowsNothing() {
        PushUtils.setChannelSubscription("lotto.result", true);

        // The first push has an unsubscribed channel and the second an empty channel string; both
        // are dropped.
        receive(push("ejp.result", "Gewinnzahlen", null));
        receive(push("", "Gewinnzahlen", null));

        assertTrue(notifications().isEmpty());
    }
}
