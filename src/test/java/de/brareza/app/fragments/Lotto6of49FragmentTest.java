/*
 * Drives the 6aus49 form end to end under Robolectric against a local server that answers with
 * canned price and draw data. Setup fills the answers, starts the server, opens the home screen,
 * clicks the 6aus49 tile and starts the subactivity from the intent that click recorded. It then
 * waits for the form's calculator. Tests click views and read results back from BoardViews, from
 * the form's text views, and from the form's own model and calculator, which they fetch by field
 * name. The last test builds a calculator directly from a stored price model. The static helpers
 * page and tapNumbers are package-visible for use by other editor tests.
 */
package de.brareza.app.fragments;

import static de.brareza.app.fragments.GameFormTestSupport.DRAWINFO;
import static de.brareza.app.fragments.GameFormTestSupport.PRICE;
import static de.brareza.app.fragments.GameFormTestSupport.counts;
import static de.brareza.app.fragments.GameFormTestSupport.prices;
import static de.brareza.app.fragments.GameFormTestSupport.field;
import static de.brareza.app.fragments.GameFormTestSupport.tap;
import static de.brareza.app.fragments.GameFormTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.Lotto6of49BoardActivity;
import de.brareza.app.activities.LottoSubactivity;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.fragments.viewpager.Lotto6of49BoardFragment;
import de.brareza.app.models.games.prices.Lotto6of49PriceModel;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.price.Lotto6of49Calculator;
import de.brareza.app.utilities.price.LottoModel;
import de.brareza.app.views.BoardView;
import de.brareza.app.views.CheckableButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Issue 5: the 6aus49 form opened from the home screen's tile, its board editor (filled boards
 * drawn), random boards, the ticket number dialog, the draw days, and the price rules on the
 * server's price model.
 */
@RunWith(RobolectricTestRunner.class)
public class Lotto6of49FragmentTest {
    /** Lotto 1.2 € a board (Wednesday), 1.3 (Saturday), 2.5 (both); add-ons as the key "1". */
    static final String LOTTO_PRICES = "{" + String.join(", ",
            prices("LOTTO_6_AUS_49_WE", 1.2, counts(12)), prices("LOTTO_6_AUS_49_SA", 1.3, counts(12)),
            prices("LOTTO_6_AUS_49_COMBINATION", 2.5, counts(12)),
            prices("SPIEL_77_WE", 2.5, "1"), prices("SPIEL_77_SA", 2.5, "1"), prices("SPIEL_77_COMBINATION", 5.0, "1"),
            prices("SUPER_6_WE", 1.25, "1"), prices("SUPER_6_SA", 1.25, "1"), prices("SUPER_6_COMBINATION", 2.5, "1"),
            prices("GLS", 5.0, "1")) + "}";

    private final GameFormTestSupport support = new GameFormTestSupport();
    private LottoSubactivity activity;
    private Lotto6of49Fragment form;
    private View root;

    @Before
    public void openForm() throws Exception {
        // Answers are registered before support.start(), so they are in place when the form sends
        // its first price and draw requests.
        support.answers.put(PRICE + "lottonormal", LOTTO_PRICES);
        support.answers.put(DRAWINFO + "lotto/currentdraws", GameFormTestSupport.LOTTO_CURRENT_DRAWS);
        support.start();
        MainActivity home = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        View tile = home.findViewById(R.id.lotto6aus49);
        // Clicking before the tile has a listener would start nothing, so the test polls until one
        // is attached.
        GameFormTestSupport.waitFor(tile::hasOnClickListeners);
        tile.performClick();
        // The subactivity is built from the intent the home screen recorded as started, so it gets
        // the same extras the tile click supplied.
        activity = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, shadowOf(home).getNextStartedActivity()));
        GameFormTestSupport.idle();
        form = GameFormTestSupport.form(activity, Lotto6of49Fragment.class);
        root = form.getView();
        // The price assertions go through the form's calculator, so no test may run before the
        // calculator exists.
        GameFormTestSupport.waitForCalculator(form);
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    /**
     * NATIVE graphics gives the board real pixel sizes, which tapNumbers needs to turn numbers
     * into tap coordinates.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boardsFilledInTheEditorComeBackToTheForm() {
        assertTrue(ticketNumber().matches("\\d{7}"));
        root.findViewById(R.id.board1).performClick();
        Intent[] started = new Intent[1];
        // startRequested stores the intent the form fired in started[0]; that intent is needed
        // again later to hand the editor's result back to the form.
        Lotto6of49BoardActivity editor = GameFormTestSupport.startRequested(activity, Lotto6of49BoardActivity.class, started);
        // Clicking board1 opens the editor on page 0, which means one page per board.
        assertEquals(0, started[0].getIntExtra("STARTING_TICKET_PAGE", -1));

        tapNumbers(page(editor, 0), 1, 9, 17, 25, 33, 49);
        // The counter shows 6 only if all six taps landed on distinct cells.
        assertEquals("6", text(editor.findViewById(android.R.id.content), R.id.current_selected));
        ((android.support.v4.view.ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the pager finish switching to page 1 before its board is tapped.
        GameFormTestSupport.idle();
        tapNumbers(page(editor, 1), 2, 3, 4, 5, 6, 7);
        GameFormTestSupport.draw(editor);
        editor.onBackPressed();
        // The result reaches the form only after back is pressed and returnResult delivers it
        // against the original request intent.
        GameFormTestSupport.returnResult(editor, activity, started[0]);
        GameFormTestSupport.draw(activity);

        assertEquals(set(1, 9, 17, 25, 33, 49), board(R.id.board1));
        assertEquals(set(2, 3, 4, 5, 6, 7), board(R.id.board2));
        assertTrue(board(R.id.board3).isEmpty());
        // Only the two filled boards count as tickets; the empty board3 adds none.
        assertEquals(2, ((LottoModel) field(form, "model")).getNumberOfTickets());
    }

    @Test
    public void editorKeepsAHalfFilledBoardAndWarns() {
        root.findViewById(R.id.board1).performClick();
        Intent[] started = new Intent[1];
        Lotto6of49BoardActivity editor = GameFormTestSupport.startRequested(activity, Lotto6of49BoardActivity.class, started);
        tapNumbers(page(editor, 0), 1, 2, 3);
        // With 3 of 6 numbers chosen, back does not finish the editor; it shows the overlay
        // instead.
        editor.onBackPressed();

        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lotto_schein_overlay).getVisibility());
        // The overlay's random button completes the half-filled board to six numbers, and the
        // overlay closes.
        editor.findViewById(R.id.btn_insert_random_numbers).performClick();
        assertEquals(6, page(editor, 0).getSelectedNumbersSet().size());
        assertEquals(View.GONE, editor.findViewById(R.id.lotto_schein_overlay).getVisibility());
    }

    @Test
    public void plusButtonsFillTheNextBoardsThatAreNotFull() {
        root.findViewById(R.id.button_plus_one).performClick();
        Set<Integer> first = board(R.id.board1);
        // plus_two fills boards 2 and 3 and leaves the full board1 alone, so the plus buttons skip
        // boards that are already complete.
        root.findViewById(R.id.button_plus_two).performClick();

        assertEquals(first, board(R.id.board1));
        for (int id : new int[]{R.id.board1, R.id.board2, R.id.board3}) {
            Set<Integer> numbers = board(id);
            assertEquals(6, numbers.size());
            for (int n : numbers) {
                assertTrue(n >= 1 && n <= 49);
            }
        }
        assertTrue(board(R.id.board4).isEmpty());
        // Three full boards give a ticket count of 3, and board4 stays empty.
        assertEquals(3, ((LottoModel) field(form, "model")).getNumberOfTickets());
    }

    @Test
    public void ticketNumberDialogTakesSevenDigitsAndWarnsOnAMissingOne() {
        String before = ticketNumber();
        root.findViewById(R.id.btn_change_number).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.edittext4, R.id.edittext5,
                R.id.edittext6, R.id.edittext7};
        // The digits become 1,2,3,"",5,6,7; the fourth field is left empty on purpose.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(i == 3 ? "" : String.valueOf(i + 1));
        }
        ((EditText) dialog.findViewById(ids[6])).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Pressing Done with a field empty keeps the dialog open, keeps the old number and shows
        // the please_type_a_digit toast.
        assertTrue(dialog.isShowing());
        assertEquals(before, ticketNumber());
        assertEquals(form.getString(R.string.please_type_a_digit),
                text(ShadowToast.getLatestToast().getView(), R.id.message));

        ((EditText) dialog.findViewById(ids[3])).setText("0");
        ((EditText) dialog.findViewById(ids[6])).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        // Once the gap holds "0", Done closes the dialog and the seven fields are joined in order
        // into the new number.
        assertEquals("1230567", ticketNumber());
    }

    @Test
    public void drawDaysToggleAndShowTheCutOffOfTheirDraw() {
        assertEquals("Mi, 09.01.2030 | 17:00 Uhr", GameFormTestSupport.loadedText(root, R.id.cutOffTimeValue));
        // plus_one fills a board so that the draw-day prices below are not zero.
        root.findViewById(R.id.button_plus_one).performClick();
        CheckableButton saturday = (CheckableButton) root.findViewById(R.id.drawingCheck3);

        saturday.performClick();
        assertTrue(saturday.isChecked());
        // Choosing Saturday clears the ticket duration check.
        assertFalse(((CheckableButton) root.findViewById(R.id.ticketDurationCheck)).isChecked());
        assertEquals("Sa, 12.01.2030 | 18:00 Uhr", text(root, R.id.cutOffTimeValue));
        // One board on Saturday costs the LOTTO_6_AUS_49_SA price, 1.3.
        assertEquals(1.3, price(), 0.001);

        root.findViewById(R.id.drawingCheck1).performClick();
        root.findViewById(R.id.super6CheckBox).performClick();
        assertEquals("Mi, 09.01.2030 | 17:00 Uhr", text(root, R.id.cutOffTimeValue));
        // drawingCheck1 is priced at the combination rates: 2.5 for the board plus 2.5 for Super
        // 6. The cut-off shown is back to Wednesday's draw.
        assertEquals(2.5 + 2.5, price(), 0.001);

        root.findViewById(R.id.drawingCheck2).performClick();
        saturday.performClick();
        assertTrue(saturday.isChecked());
        assertFalse(((CheckableButton) root.findViewById(R.id.drawingCheck1)).isChecked());
        // After drawingCheck2 and then Saturday, only Saturday stays checked, so the draw checks
        // exclude each other.
        assertFalse(((CheckableButton) root.findViewById(R.id.drawingCheck2)).isChecked());
    }

    @Test
    public void priceRulesOfTheServersPriceModel() {
        Lotto6of49Calculator calculator = new Lotto6of49Calculator(Lotto6of49PriceModel.fromCursor(
                GameFormTestSupport.query(28), LottoStorage.SimpleRESTRequestType.PRICE_MODEL_LOTTO_NORMAL_SYSTEM));
        LottoModel model = new LottoModel();
        model.setNumberOfTickets(2);
        model.setInterval(1);
        model.setZiehung(LottoModel.Ziehung.MI);
        model.addGame(LottoModel.Games.SUPER_6);
        model.addGame(LottoModel.Games.SPIEL_77);
        model.addGame(LottoModel.Games.GLUCKSPIRRALE);
        // Wednesday with two tickets: 2 × 1.2 = 2.4, plus Super 6 1.25, Spiel 77 2.5 and GLS 5.0,
        // giving 11.15. These values match LOTTO_PRICES.
        assertEquals(2.4 + 1.25 + 2.5 + 5.0, calculator.calculate(model), 0.001);

        model.setZiehung(LottoModel.Ziehung.MI_SA);
        model.removeGame(LottoModel.Games.SUPER_6);
        model.removeGame(LottoModel.Games.GLUCKSPIRRALE);
        // Both draws with two tickets and Spiel 77 only: 2 × 2.5 = 5.0 for the boards, plus Spiel
        // 77 combination 5.0.
        assertEquals(5.0 + 5.0, calculator.calculate(model), 0.001);

        model.setNumberOfTickets(13);
        // 13 tickets lies beyond the 12 counts the prices were built with, and the calculator
        // returns 0.
        assertEquals(0.0, calculator.calculate(model), 0.0);
        model.setNumberOfTickets(1);
        model.setInterval(5);
        // Interval 5 and, below, a missing draw both price at 0 rather than failing.
        assertEquals(0.0, calculator.calculate(model), 0.0);
        model.setInterval(1);
        model.setZiehung(null);
        assertEquals(0.0, calculator.calculate(model), 0.0);
    }

    private double price() {
        // Reads the form's live calculator and model, so the price reflects every click made so
        // far.
        return ((Lotto6of49Calculator) field(form, "calculator")).calculate((LottoModel) field(form, "model"));
    }

    private String ticketNumber() {
        StringBuilder number = new StringBuilder();
        // textViewIds gives the digit views in order, so concatenating their texts yields the
        // ticket number.
        for (int id : form.textViewIds) {
            number.append(text(root, id));
        }
        return number.toString();
    }

    private Set<Integer> board(int id) {
        return ((BoardView) root.findViewById(id)).getSelectedNumbersSet();
    }

    private static Set<Integer> set(Integer... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    static BoardView page(Activity editor, int position) {
        for (android.support.v4.app.Fragment page : ((Lotto6of49BoardActivity) editor).getSupportFragmentManager().getFragments()) {
            // Pager fragments carry tags that end in ":" plus their position, which is how one
            // page's board is found.
            if (page instanceof Lotto6of49BoardFragment && page.getTag().endsWith(":" + position)) {
                return (BoardView) page.getView().findViewById(R.id.board);
            }
        }
        // Fails the test if the page has not been created yet.
        throw new AssertionError("no page " + position);
    }

    /** Taps numbers on a 7 x 7 board with 4dp padding and 4dp margin. */
    static void tapNumbers(BoardView board, int... numbers) {
        // The edge is 8dp, made of 4dp padding plus 4dp margin.
        float edge = 8 * board.getResources().getDisplayMetrics().density;
        float width = (board.getWidth() - 2 * edge) / 7;
        float height = (board.getHeight() - 2 * edge) / 7;
        for (int n : numbers) {
            // The column is (n−1) % 7 and the row is (n−1) / 7, and 0.5 moves the tap to the cell
            // centre. For example, 9 is column 1, row 1, and 49 is column 6, row 6.
            tap(board, edge + ((n - 1) % 7 + 0.5f) * width, edge + ((n - 1) / 7 + 0.5f) * height);
        }
    }
}
