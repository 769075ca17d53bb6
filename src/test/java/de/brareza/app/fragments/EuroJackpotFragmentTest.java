/*
 * Drives the EuroJackpot game form end to end under Robolectric. A shared support object serves
 * price and draw data from a local web server. The form is opened either by its app URI with
 * ticket extras or through the home screen tile, and each test waits until the form's private
 * calculator field is built before asserting. Board edits go through the real board editor
 * activity, whose result is handed back to the form by hand. Form state is read by reflection on
 * the fields "model" and "calculator". The last tests exercise the board view's touch mapping and
 * the calculator directly.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static de.brareza.app.fragments.GameFormTestSupport.counts;
import static de.brareza.app.fragments.GameFormTestSupport.field;
import static de.brareza.app.fragments.GameFormTestSupport.prices;
import static de.brareza.app.fragments.GameFormTestSupport.tap;
import static de.brareza.app.fragments.GameFormTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.EuroJackpotBoardActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.fragments.viewpager.EuroJackPotBoardFragment;
import de.brareza.app.models.games.prices.EuroJackpotPriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.utilities.price.EuroJackpotCalculator;
import de.brareza.app.utilities.price.EuroJackpotModel;
import de.brareza.app.views.JPBoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Issue 7: the EuroJackpot form opened by its app URI or the home screen's tile, its board editor
 * (filled boards drawn), random boards with stars, the ticket number, and the price rules on the
 * server's price model.
 */
@RunWith(RobolectricTestRunner.class)
public class EuroJackpotFragmentTest {
    /** 2 € a board, times the interval. */
    static final String EJP_PRICES = "{" + prices("EJP_FR", 2.0, counts(8)) + "}";
    /**
     * Draw info for the next draw; the form formats its cut-off time into the cutOffTimeValue
     * label, which the first test checks.
     */
    static final String EJP_NEXT_DRAW = "<draw-info><product>EJP</product><draw-id>3</draw-id><day>Friday</day>"
            + "<date>2030-01-11T20:00:00Z</date><cutofftime>2030-01-11T19:00:00Z</cutofftime></draw-info>";

    /**
     * A fresh support object per test instance: started in startServer and shut down in
     * stopServer.
     */
    private final GameFormTestSupport support = new GameFormTestSupport();

    @Before
    public void startServer() throws Exception {
        // Answers must be registered before start, keyed by the exact request path the app builds,
        // query string included; any other path gets a 404.
        support.answers.put(PRICE + "eurojackpot", EJP_PRICES);
        support.answers.put(DRAWINFO + "EJP/nextdraw", EJP_NEXT_DRAW);
        support.start();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    public void boardsWithStarsComeBackFromTheEditorAndAnIncompleteBoardIsNotCounted() {
        Intent ticket = new Intent();
        ticket.putExtra("GAME_NAME", "JACKPOT");
        // Keys ending in _0 carry a board's numbers and _1 its stars, as the assertions below read
        // them; board3 gets only three numbers and one star, so it is incomplete and the ticket
        // count stays at 0.
        ticket.putExtra("board3_0", set(1, 2, 3));
        ticket.putExtra("board3_1", set(4));
        LottoSubactivity activity = GameFormTestSupport.open(Lotto24Screen.EUROJACKPOT, ticket);
        EuroJackpotFragment form = GameFormTestSupport.form(activity, EuroJackpotFragment.class);
        // Waiting for the calculator also gives the loaders time to fill the form, so the board
        // and count assertions below see loaded state.
        GameFormTestSupport.waitForCalculator(form);
        View root = form.getView();
        assertEquals(set(1, 2, 3), board(root, R.id.board3).getSelectedNumbersSet());
        assertEquals(0, tickets(form));
        assertEquals("Fr, 11.01.2030 | 19:00 Uhr", GameFormTestSupport.loadedText(root, R.id.cutOffTimeValue));

        // Tapping board1 opens the editor for all boards with startActivityForResult; the request
        // intent shows the incomplete board3 handed over empty.
        root.findViewById(R.id.board1).performClick();
        Intent[] started = new Intent[1];
        EuroJackpotBoardActivity editor = GameFormTestSupport.startRequested(activity, EuroJackpotBoardActivity.class, started);
        assertTrue(((Set<?>) started[0].getSerializableExtra("board3_0")).isEmpty());

        // Page 0 of the editor is board1; five numbers and two stars make it complete, which the
        // two counters confirm.
        tapNumbersAndStars(page(editor, 0), new int[]{1, 7, 13, 19, 50}, new int[]{3, 10});
        assertEquals("5", text(editor.findViewById(android.R.id.content), R.id.ejp_board_current_selected));
        assertEquals("2", text(editor.findViewById(android.R.id.content), R.id.ejp_board_stars_selected));
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling after the page switch lets the pager settle on page 1, so the random button fills
        // that page rather than page 0.
        GameFormTestSupport.idle();
        editor.findViewById(R.id.ejp_random_button).performClick();
        JPBoardView second = page(editor, 1);
        // The back press finishes the editor with its result; returnResult then feeds that result
        // to the form as if the system had delivered it.
        editor.onBackPressed();
        GameFormTestSupport.returnResult(editor, activity, started[0]);

        assertEquals(set(1, 7, 13, 19, 50), board(root, R.id.board1).getSelectedNumbersSet());
        assertEquals(set(3, 10), board(root, R.id.board1).getSelectedStarsSet());
        // The random board is not known in advance, so board2 is compared with whatever the
        // editor's page 1 holds.
        assertEquals(second.getSelectedNumbersSet(), board(root, R.id.board2).getSelectedNumbersSet());
        assertEquals(second.getSelectedStarsSet(), board(root, R.id.board2).getSelectedStarsSet());
        assertTrue(board(root, R.id.board3).getSelectedNumbersSet().isEmpty());
        // Two complete boards count as two tickets, while the cleared board3 is not counted.
        assertEquals(2, tickets(form));
    }

    @Test
    public void onlyTheCompleteBoardIsSentToTheBasket() {
        Intent ticket = new Intent();
        ticket.putExtra("GAME_NAME", "JACKPOT");
        ticket.putExtra("board1_0", set(1, 7, 13, 19, 50));
        ticket.putExtra("board1_1", set(3, 10));
        ticket.putExtra("board2_0", set(2, 4, 6));
        LottoSubactivity activity = GameFormTestSupport.open(Lotto24Screen.EUROJACKPOT, ticket);
        EuroJackpotFragment form = GameFormTestSupport.form(activity, EuroJackpotFragment.class);
        GameFormTestSupport.waitForCalculator(form);
        assertEquals(set(2, 4, 6), board(form.getView(), R.id.board2).getSelectedNumbersSet());

        // A bare view with the send button's id is enough, since onClick dispatches on the view
        // id; this avoids finding and scrolling to the real button.
        View send = new View(activity);
        send.setId(R.id.btnSendTicket);
        form.onClick(send);

        // The send click starts a web screen for result; its url.extra URI carries the basket
        // parameters in its params.url query parameter.
        String params = Uri.parse(shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra("url.extra")).getQueryParameter("params.url");
        // The ampersands on both sides pin the value to exactly 1, so a count of 10 or 11 would
        // not match.
        assertTrue(params, params.contains("&ejp_numberOfBlocks=1&"));
        assertTrue(params, params.contains("&ejp_block1="));
        // board2 has only three numbers and no stars, so it must not produce a block.
        assertFalse(params, params.contains("ejp_block2"));
    }

    /**
     * Native graphics mode makes draw render into real bitmaps, so the board views' drawing code
     * runs with a filled board in both the editor and the form.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBoardFilledInTheEditorIsDrawnOnTheForm() {
        EuroJackpotFragment form = openForm();
        LottoSubactivity activity = (LottoSubactivity) form.getActivity();
        form.getView().findViewById(R.id.board1).performClick();
        Intent[] started = new Intent[1];
        EuroJackpotBoardActivity editor = GameFormTestSupport.startRequested(activity, EuroJackpotBoardActivity.class, started);
        tapNumbersAndStars(page(editor, 0), new int[]{1, 7, 13, 19, 50}, new int[]{3, 10});
        GameFormTestSupport.draw(editor);
        editor.onBackPressed();
        GameFormTestSupport.returnResult(editor, activity, started[0]);
        GameFormTestSupport.draw(activity);

        assertEquals(set(1, 7, 13, 19, 50), board(form.getView(), R.id.board1).getSelectedNumbersSet());
    }

    @Test
    public void plusButtonsAddRandomBoardsWithStars() {
        EuroJackpotFragment form = openForm();
        View root = form.getView();
        // One plus four random boards fill board1 to board5 in order and leave board6 empty.
        root.findViewById(R.id.button_plus_one).performClick();
        root.findViewById(R.id.button_plus_four).performClick();

        int[] boards = {R.id.board1, R.id.board2, R.id.board3, R.id.board4, R.id.board5};
        for (int id : boards) {
            JPBoardView board = board(root, id);
            assertEquals(5, board.getSelectedNumbersSet().size());
            assertEquals(2, board.getSelectedStarsSet().size());
            // Numbers must lie in 1..50 and stars in 1..10.
            for (int n : board.getSelectedNumbersSet()) {
                assertTrue(n >= 1 && n <= 50);
            }
            for (int star : board.getSelectedStarsSet()) {
                assertTrue(star >= 1 && star <= 10);
            }
        }
        assertTrue(board(root, R.id.board6).getSelectedNumbersSet().isEmpty());
        assertEquals(5, tickets(form));
        // 10.0 is five tickets at the served 2.0 per board and interval 1: 5 * 2.0 * 1.
        assertEquals(10.0, ((EuroJackpotCalculator) field(form, "calculator"))
                .calculate((EuroJackpotModel) field(form, "model")), 0.001);
    }

    @Test
    public void randomTicketNumberAndAnEmptyOneSurviveSavedState() {
        EuroJackpotFragment form = openForm();
        TextView number = (TextView) form.getView().findViewById(R.id.ticket_number);
        // The form starts with a random seven-digit ticket number.
        assertTrue(number.getText().toString().matches("\\d{7}"));

        // Each value is saved, then overwritten with 1111111 so that only the restore can bring it
        // back; the empty string checks that an emptied number is restored as empty and not
        // regenerated.
        for (String shown : new String[]{"7654321", ""}) {
            number.setText(shown);
            Bundle state = new Bundle();
            form.onSaveInstanceState(state);
            number.setText("1111111");
            form.onViewStateRestored(state);
            assertEquals(shown, number.getText().toString());
        }
    }

    @Test
    public void aTapInThePaddingBelowTheStarsSelectsTheLastStar() {
        // The board is built directly on the application context, then measured and laid out at
        // 350 x 250 pixels without any activity.
        JPBoardView board = new JPBoardView(RuntimeEnvironment.getApplication());
        board.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, board.getMeasuredWidth(), board.getMeasuredHeight());

        // The bottom-right pixel lies in the padding below the star column; the tap must still map
        // to the last star, 10, rather than fall outside the grid.
        tap(board, board.getWidth() - 1, board.getHeight() - 1);
        assertEquals(set(10), board.getSelectedStarsSet());
    }

    @Test
    public void priceRulesOfTheServersPriceModel() {
        // The expected prices follow the shape of EJP_PRICES: 3 boards over interval 2 give 3 *
        // 2.0 * 2 = 12.0.
        EuroJackpotCalculator calculator = new EuroJackpotCalculator(EuroJackpotPriceModel.fromCursor(
                GameFormTestSupport.query(31), LottoStorage.SimpleRESTRequestType.PRICE_MODEL_EURO_JACKPOT));
        EuroJackpotModel model = new EuroJackpotModel();
        model.setZiehung(EuroJackpotModel.Ziehung.FREITAG);
        model.setNumberOfTickets(3);
        model.setInterval(2);
        assertEquals(12.0, calculator.calculate(model), 0.001);

        // counts(8) and intervals 1..4 leave no price for 9 boards, 0 boards or interval 5, and
        // for each of these the calculator is expected to return exactly 0.0.
        model.setNumberOfTickets(9);
        assertEquals(0.0, calculator.calculate(model), 0.0);
        model.setNumberOfTickets(0);
        assertEquals(0.0, calculator.calculate(model), 0.0);
        model.setNumberOfTickets(1);
        model.setInterval(5);
        assertEquals(0.0, calculator.calculate(model), 0.0);
    }

    /** Opens the form the way a user does: the EuroJackpot tile of the home screen. */
    private EuroJackpotFragment openForm() {
        MainActivity home = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        View tile = home.findViewById(R.id.eurojackpot);
        // The tile is clicked only once it has a listener; a click before that would start no
        // activity, and getNextStartedActivity would return null.
        GameFormTestSupport.waitFor(tile::hasOnClickListeners);
        tile.performClick();
        // Robolectric only records the intent the tile started, so it is replayed into a real
        // LottoSubactivity here.
        LottoSubactivity activity = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, shadowOf(home).getNextStartedActivity()));
        GameFormTestSupport.idle();
        EuroJackpotFragment form = GameFormTestSupport.form(activity, EuroJackpotFragment.class);
        GameFormTestSupport.waitForCalculator(form);
        return form;
    }

    private static int tickets(EuroJackpotFragment form) {
        // Reads the ticket count from the form's private model rather than from any label text.
        return ((EuroJackpotModel) field(form, "model")).getNumberOfTickets();
    }

    private static JPBoardView board(View root, int id) {
        return (JPBoardView) root.findViewById(id);
    }

    private static JPBoardView page(EuroJackpotBoardActivity editor, int position) {
        for (Fragment page : editor.getSupportFragmentManager().getFragments()) {
            // Pager pages are matched by a fragment tag ending in ":" plus the position, and the
            // board view inside that page is returned; a missing page fails the test with an
            // AssertionError.
            if (page instanceof EuroJackPotBoardFragment && page.getTag().endsWith(":" + position)) {
                return (JPBoardView) page.getView().findViewById(R.id.board);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Taps on a portrait board with 4dp padding and 4dp margin: 5 x 10 numbers, then a column of stars. */
    private static void tapNumbersAndStars(JPBoardView board, int[] numbers, int[] stars) {
        // edge is the 8dp of padding plus margin, converted to pixels with the display density.
        float edge = 8 * board.getResources().getDisplayMetrics().density;
        // The numbers take five sevenths of the width and the stars the rest; the integer division
        // truncates first, so a width of 352 gives 352 / 7 * 5 = 250.
        int divider = board.getWidth() / 7 * 5;
        float width = (divider - edge) / 5;
        float height = (board.getHeight() - 2 * edge) / 10;
        for (int n : numbers) {
            // Number n sits in column (n - 1) % 5 and row (n - 1) / 5 and is tapped at the cell
            // centre; for n = 13 that is column 2, row 2, at edge plus 2.5 cells in each
            // direction.
            tap(board, edge + ((n - 1) % 5 + 0.5f) * width, edge + ((n - 1) / 5 + 0.5f) * height);
        }
        for (int star : stars) {
            // The stars form one column centred between the divider and the right edge; star s is
            // tapped in the middle of row s - 1, so star 10 lands in the bottom row.
            tap(board, (divider + board.getWidth()) / 2f, edge + (star - 0.5f) * height);
        }
    }

    private static HashSet<Integer> set(Integer... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }
}
