/*
 * Every HTTP request the app makes during a test goes to one dispatcher. It records the path,
 * looks up the segment after the drawinfo prefix in the draws map, and returns that XML or a 404.
 * start() has to run before any screen opens, because it is what points the app's base url at the
 * server. A test then fills draws, either with serveDraws or with direct puts, stores tickets
 * through the content resolver, opens activities through StartedActivities and polls with waitFor.
 * stop() closes those activities and shuts the server down. The view helpers read texts back out
 * of layouts and dialogs so tests can assert on plain strings.
 */
package de.brareza.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.models.games.TicketJackpot;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.uri.builders.Lotto24UriBuilder;
import de.brareza.app.uri.handlers.Lotto24UriAction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Shared by the lucky ticket tests: a MockWebServer as the app's base url that serves draw results
 * by product (with or without a date), tickets stored through the app's own builders, and waits.
 */
public final class LuckyTestSupport {
    /**
     * Prefix the dispatcher strips from a request path. What remains is the product segment, such
     * as LOTTO or s77, optionally followed by further segments such as year, month and day.
     */
    public static final String DRAWINFO = "/webshop/infoservice/drawinfo/";
    /** Saturday 12.01.2030; EuroJackpot draws on the Friday before. */
    public static final String SATURDAY = "2030-01-12T19:25:00Z";
    public static final String FRIDAY = "2030-01-11T20:00:00Z";

    /** Draw results by product segment: LOTTO, EJP, gls, s77, super6. */
    public final Map<String, String> draws = new ConcurrentHashMap<>();
    /**
     * Every path the server was asked for, including those answered with 404, in arrival order.
     * Like draws, it is a concurrent collection: the server thread appends to it while the test
     * thread reads it inside waitFor conditions.
     */
    public final List<String> requested = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Null until start() runs, and stop() dereferences it, so stop() requires a prior start().
     */
    private MockWebServer server;

    public void start() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path is recorded before any matching, so requests that end in a 404 can also
                // be asserted on.
                requested.add(request.getPath());
                String path = request.getPath();
                if (path.startsWith(DRAWINFO)) {
                    // Worked example: "LOTTO" and "LOTTO/" both give [LOTTO], because split drops
                    // trailing empty strings. "s77" followed by year, month and day gives four
                    // parts.
                    String[] parts = path.substring(DRAWINFO.length()).split("/");
                    String body = draws.get(parts[0]);
                    // Only the segment right after the product is checked, and it must be exactly
                    // four digits; later segments are ignored. An unknown product, or something
                    // like "LOTTO/latest", falls through to the 404.
                    if (body != null && (parts.length == 1 || parts[1].matches("\\d{4}"))) {
                        // Every date gets the same body, so choosing an older draw changes the
                        // request path but not the data served.
                        return new MockResponse().setHeader("Content-Type", "application/xml; charset=UTF-8").setBody(body);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Uses the port chosen by server.start() above. From here on, every url the app builds
        // from its base url reaches the dispatcher.
        Lotto24Constants.setBaseUrl(server.url("/").toString());
    }

    /**
     * The draws the tests check against: Lotto 3 7 12 19 33 41 + Superzahl 5 (4+SZ pays 1,234.50),
     * Spiel 77 9999995 (1 digit pays 5.00), Super 6 999999, EuroJackpot 1 2 3 30 40 + 1 9 (3+1 pays
     * 17.30), GlücksSpirale 2 / 42 / 111 / ... (classes 1 and 2 pay 10.00 and 20.00).
     */
    public void serveDraws() {
        // Each put replaces the product's earlier entry, so a test can override a single product
        // after this call, as the details test does for s77. Prizes are written in English
        // grouping ("1,234.50"), and the screens show them as "1.234,50 €".
        draws.put("LOTTO", draw("LOTTO", SATURDAY, numbers(null, 3, 7, 12, 19, 33, 41) + numbers("SUPER_NUMBER", 5),
                quota("WC_5", "1,234.50") + quota("WC_9", "5.00")));
        draws.put("s77", draw("s77", SATURDAY, numbers(null, 9999995), quota("WC_7", "5.00") + quota("WC_1", "77,777.00")));
        draws.put("super6", draw("super6", SATURDAY, numbers(null, 999999), quota("WC_6", "2.50")));
        // EuroJackpot is the only product dated FRIDAY; all the others use SATURDAY.
        draws.put("EJP", draw("EJP", FRIDAY, numbers(null, 1, 2, 3, 30, 40) + numbers("EURO_NUMBER", 1, 9),
                quota("WC_9", "17.30") + quota("WC_12", "8.00")));
        // Each GlücksSpirale class carries its own typed number, one to seven digits long, but
        // only classes 1 to 3 get quotas.
        draws.put("gls", draw("gls", SATURDAY, numbers("WC_1", 2) + numbers("WC_2", 42) + numbers("WC_3", 111)
                + numbers("WC_4", 9999) + numbers("WC_5", 99999) + numbers("WC_6", 999999) + numbers("WC_7", 1234567),
                quota("WC_1", "10.00") + quota("WC_2", "20.00") + quota("WC_3", "50.00")));
    }

    public void stop() throws IOException {
        // Activities are closed before the server goes down, so none of them is still running
        // against it.
        StartedActivities.closeAll();
        server.shutdown();
    }


    /**
     * The draw-id and day text are the same for every product, including the EJP draw dated
     * FRIDAY. Numbers and quotas are inserted verbatim, so empty strings produce empty elements.
     */
    public static String draw(String product, String date, String numbers, String quotas) {
        return "<draw-info><product>" + product + "</product><draw-id>7</draw-id><day>Saturday</day><date>" + date
                + "</date><winning-numbers>" + numbers + "</winning-numbers><winning-quotas>" + quotas
                + "</winning-quotas></draw-info>";
    }

    /**
     * Worked example: numbers("SUPER_NUMBER", 5) gives <number type="SUPER_NUMBER">5</number>, and
     * a null type leaves the attribute off. Called with no values, it returns an empty string.
     */
    public static String numbers(String type, int... values) {
        StringBuilder xml = new StringBuilder();
        for (int value : values) {
            xml.append("<number").append(type == null ? "" : " type=\"" + type + "\"").append('>').append(value).append("</number>");
        }
        return xml.toString();
    }

    public static String quota(String type, String prize) {
        // The prize always gets " EUR" appended, and winnerNumber is always 3. Worked example:
        // quota("WC_6", "2.50") gives prize="2.50 EUR".
        return "<quota type=\"" + type + "\" prize=\"" + prize + " EUR\" winnerNumber=\"3\"/>";
    }

    public static ContentResolver resolver() {
        // The application's resolver, so tickets inserted here are the ones the screens later read
        // through the provider.
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static HashSet<Integer> set(int... values) {
        // Duplicates collapse, and set() with no arguments gives the empty set that the reuse
        // assertion compares against.
        HashSet<Integer> set = new HashSet<>();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }

    public static ArrayList<Integer> digits(String number) {
        ArrayList<Integer> digits = new ArrayList<>();
        for (char c : number.toCharArray()) {
            // Each character is taken as one digit by subtracting '0'. Worked example: "7654321"
            // becomes [7, 6, 5, 4, 3, 2, 1].
            digits.add(c - '0');
        }
        return digits;
    }

    /** Stores a 6aus49 ticket with Spiel 77 and Super 6 the way the save screen does. */
    public static TicketLotto6of49 storeLotto(String name, String losnummer, HashSet<Integer>... boards) {
        // The Losnummer digits go in as board 0 and each given number set as board 1, 2, and so
        // on.
        TicketLotto6of49.Builder builder = new TicketLotto6of49.Builder().setTicketName(name).setTerm("sa");
        builder.addBoardList(digits(losnummer), 0);
        for (int i = 0; i < boards.length; i++) {
            builder.addBoardSet(boards[i], i + 1);
        }
        // Both flags are always set, so every Lotto ticket stored here plays Spiel 77 and Super 6.
        builder.setExtraFlag("spiel77", true);
        builder.setExtraFlag("super6", true);
        TicketLotto6of49 ticket = builder.build();
        ticket.insert(resolver());
        return ticket;
    }

    public static TicketJackpot storeJackpot(String name, HashSet<Integer> numbers, HashSet<Integer> stars) {
        // Every Jackpot ticket stored here gets the same ticket number and one board at index 1,
        // holding both numbers and stars.
        TicketJackpot ticket = new TicketJackpot.Builder().setTicketName(name).setTicketNumber("1234567")
                .addBoardSets(numbers, stars, 1).build();
        ticket.insert(resolver());
        return ticket;
    }

    public static TicketGlucksspirale storeGlucksspirale(String name, String losnummer) {
        TicketGlucksspirale.Builder builder = new TicketGlucksspirale.Builder().setTicketName(name);
        // No extra-game flags are set here. The details test builds its Spiel 77 variant by hand
        // with the same steps.
        builder.addBoardList(digits(losnummer), 0);
        TicketGlucksspirale ticket = builder.build();
        ticket.insert(resolver());
        return ticket;
    }

    /** The app URI of a native screen, as the drawer and the home screen use it. */
    public static String screenUri(Lotto24Screen screen, String mode) {
        return new Lotto24UriBuilder().setAction(Lotto24UriAction.OPEN_NATIVE_VIEW)
                .addQueryParameter("name", screen.getName()).addQueryParameter("screen_mode_extra", mode).toString();
    }

    /** Opens a game form in LottoSubactivity the way the home screen does. */
    public static LottoSubactivity openForm(Lotto24Screen screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LottoSubactivity.class)
                .putExtra("url.extra", screenUri(screen, "sub"));
        // Registering the activity through StartedActivities means stop() will close it. The idle
        // then runs the work its setup posted to the main looper.
        LottoSubactivity form = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, intent));
        idle();
        return form;
    }

    /** Starts the activity that the given one asked for with startActivityForResult. */
    public static <A extends FragmentActivity> A startRequested(FragmentActivity from, Class<A> type, Intent[] started) {
        // The caller must already have triggered startActivityForResult. The intent is handed back
        // through started[0] so the caller can later pass it to receiveResult.
        started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
        // The assertion message is the actual class name, so a failure shows which activity was
        // started instead.
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        A activity = StartedActivities.start(Robolectric.buildActivity(type, started[0]));
        idle();
        return activity;
    }

    /** All texts of the dialog shown last, joined with new lines. */
    public static String latestDialogText() {
        // Returns an empty string when no dialog was ever shown or the latest one has been
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    public static void collectTexts(View view, StringBuilder texts) {
        // Only the view's own visibility is checked. Buttons and EditTexts count too, since they
        // are TextViews, and every text is followed by '\n', including the last.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String text(View root, int id) {
        // Non-breaking spaces become plain ones, so formatted amounts compare against strings like
        // "5,00 €" typed with an ordinary space.
        return ((TextView) root.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    public static String texts(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Joins with single spaces and leaves no trailing one. For example, a field label and
            // six number views give "Feld 1 3 7 12 19 40 45".
            texts.append(text(root, id)).append(id == ids[ids.length - 1] ? "" : " ");
        }
        return texts.toString();
    }

    public static String list(Object... values) {
        // Gives the form "[a, b, c]".
        return Arrays.toString(values);
    }

    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round. At most 400 rounds run, which is about 10 s
        // of real sleep plus 8 s of main-looper time. The real sleep lets the server and
        // background loaders answer.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // lets layout passes (and the spinner's selection callbacks) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a condition that turns true during the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle() {
        // Runs only the tasks already due, without moving the looper clock; waitFor is what
        // advances time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
