/*
 * Provides the shared harness for the game form tests. An instance owns a MockWebServer whose
 * dispatcher answers from the answers map, and it points the app's base url at that server. Static
 * helpers open forms, drive activities started for a result, tap views and poll the main looper. A
 * test fills answers, calls start before opening any screen and calls stop afterwards. Waiting
 * uses real sleeps between looper idles because loaders fetch over real sockets on other threads,
 * and private form state is read by reflection through field.
 */
package de.brareza.app.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.brareza.app.StartedActivities;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.screens.Lotto24ScreenMode;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Shared by the game form tests: a MockWebServer that the app uses as its base url and that
 * answers with the test's data, a game form opened by its app URI in LottoSubactivity, and taps.
 */
public final class GameFormTestSupport {
    static final String DRAWINFO = "/webshop/infoservice/drawinfo/";
    /**
     * The dispatcher matches paths whole, so a form's price request must be exactly this prefix
     * plus the product name.
     */
    static final String PRICE = "/webshop/pricemodel?product=";

    /** Next draws: Wednesday 09.01.2030 (cut-off 17:00) and Saturday 12.01.2030 (cut-off 18:00). */
    static final String LOTTO_CURRENT_DRAWS = "<draw-info><product>LOTTO</product>"
            + "<first-draw><draw-id>1</draw-id><day>Wednesday</day><date>2030-01-09T18:25:00Z</date>"
            + "<cutofftime>2030-01-09T17:00:00Z</cutofftime></first-draw>"
            + "<second-draw><draw-id>2</draw-id><day>Saturday</day><date>2030-01-12T19:25:00Z</date>"
            + "<cutofftime>2030-01-12T18:00:00Z</cutofftime></second-draw></draw-info>";

    /**
     * One section of a price model: for each key (a count or a system) and each interval 1..4 the
     * price key * unit * interval, e.g. "X": {"1": {"1": 1.2, "2": 2.4, ...}, "2": {...}}.
     */
    static String prices(String section, double unit, String... keys) {
        StringBuilder json = new StringBuilder("\"").append(section).append("\": {");
        for (int k = 0; k < keys.length; k++) {
            json.append(k == 0 ? "" : ", ").append('"').append(keys[k]).append("\": {");
            for (int interval = 1; interval <= 4; interval++) {
                // Only the part before a '/' is parsed as the count, so key "3" with unit 2.0
                // gives 6.0 at interval 1 and 12.0 at interval 2; a key that does not start with
                // an integer throws NumberFormatException.
                double count = Integer.parseInt(keys[k].split("/")[0]);
                json.append(interval == 1 ? "" : ", ").append('"').append(interval).append("\": ")
                        .append(count * unit * interval);
            }
            json.append('}');
        }
        return json.append('}').toString();
    }

    static String[] counts(int max) {
        // counts(3) gives "1", "2", "3"; a max of 0 gives an empty array, and prices then writes
        // an empty section.
        String[] keys = new String[max];
        for (int i = 0; i < max; i++) {
            keys[i] = String.valueOf(i + 1);
        }
        return keys;
    }

    /**
     * Filled by the test thread and read on the server's dispatcher thread, hence a concurrent
     * map.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    private MockWebServer server;

    void start() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The recorded path includes the query string, so a lookup succeeds only on the
                // full path and query.
                String body = answers.get(request.getPath());
                if (body == null) {
                    return new MockResponse().setResponseCode(404);
                }
                // The body's first character picks the type: JSON for a body starting with '{',
                // XML for anything else.
                String type = body.startsWith("{") ? "application/json" : "application/xml";
                return new MockResponse().setHeader("Content-Type", type + "; charset=UTF-8").setBody(body);
            }
        });
        server.start();
        // The base url can only be set after start, because the server's port is known only then;
        // screens opened before this would use the old base.
        Lotto24Constants.setBaseUrl(server.url("/").toString());
    }

    void stop() throws IOException {
        // Every activity the tests started is closed first, then the server is shut down.
        StartedActivities.closeAll();
        server.shutdown();
    }


    /** Opens a game form the way the home screen's teaser does: its app URI in LottoSubactivity. */
    static LottoSubactivity open(Lotto24Screen screen, Intent extras) {
        Lotto24UriBuilder uri = new Lotto24UriBuilder();
        uri.setAction(Lotto24UriAction.OPEN_NATIVE_VIEW);
        uri.addQueryParameter("name", screen.getName());
        uri.addQueryParameter("screen_mode_extra", Lotto24ScreenMode.SUB_SCREEN.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LottoSubactivity.class);
        // Extras are copied first, so the url.extra set next always replaces any url.extra in the
        // passed ticket.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("url.extra", uri.build().toString());
        LottoSubactivity activity = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, intent));
        // Runs the tasks the start queued on the main looper before the caller looks for the form.
        idle();
        return activity;
    }

    static <T extends Fragment> T form(LottoSubactivity activity, Class<T> type) {
        // Throws ClassCastException if the current fragment is another form.
        return type.cast(activity.getLotto24FragmentManager().getCurrentFragment());
    }

    /** Waits until the loader has built the form's calculator from the served price model. */
    static void waitForCalculator(Object form) {
        // The calculator field stays null until the loader has built it, so this polls that
        // private field by reflection.
        waitFor(() -> field(form, "calculator") != null);
    }

    /** Starts the activity that the form asked for with startActivityForResult. */
    static <A extends FragmentActivity> A startRequested(FragmentActivity from, Class<A> type, Intent[] started) {
        // Takes and consumes the recorded request; the intent is kept in started[0] because
        // returnResult must pass the same intent back.
        started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        assertTrue(started[0].getComponent().getClassName().equals(type.getName()));
        A activity = StartedActivities.start(Robolectric.buildActivity(type, started[0]));
        idle();
        return activity;
    }

    /** Hands the finished activity's result back to the form that started it. */
    static void returnResult(FragmentActivity finished, FragmentActivity to, Intent started) {
        // Fails early if the editor was not finished, for example when a back press did not close
        // it.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Draws the activity's window into a bitmap, as the screen is drawn (native graphics). */
    public static void draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view; a window not laid out yet has size 0, which
        // Bitmap.createBitmap rejects with IllegalArgumentException.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static Cursor query(int key) {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(LottoStorage.SimpleREST.CONTENT_URI + "/" + key), null, null, null, null);
    }

    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up share one down time and one point, with the up 50 ms later, so views see a
        // short tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The text of a view that a loader fills, once it is there. */
    static String loadedText(View root, int id) {
        waitFor(() -> !text(root, id).isEmpty());
        return text(root, id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Object field(Object target, String name) {
        // Walks up the class chain so private fields declared in a superclass are found; a name
        // found nowhere throws IllegalArgumentException.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about five seconds; each round sleeps so other threads can
        // progress, then idles the main looper to run what they posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        // The final check makes a timeout fail with "timed out" instead of returning silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work happens before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
