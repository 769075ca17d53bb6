/*
 * Robolectric tests for the lucky-ticket details screen. Each test stores a ticket through the
 * content provider, starts the activity with the extras built by intent, and waits for the draw
 * data, fetched asynchronously from the local server run by LuckyTestSupport, to fill the views.
 * It then checks the displayed texts, or drives the edit, re-use and delete buttons and confirms
 * the results by querying the provider again. The support object holds the state the tests share:
 * the draws the server returns and the URLs it has been asked for.
 */
package de.brareza.app.activities;

import static de.brareza.app.LuckyTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import de.brareza.app.LuckyTestSupport;
import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.models.games.TicketGlucksspirale;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.views.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/**
 * Job 4: a lucky ticket's details with its winnings in the chosen draw, and rename, re-use and
 * delete, read back through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyTicketDetailsActivityTest {
    /**
     * JUnit creates a fresh instance for every test, so each test gets its own server, draw map
     * and request log.
     */
    private final LuckyTestSupport support = new LuckyTestSupport();

    /**
     * The server is started before serveDraws registers the default draws; a test may replace an
     * entry in support.draws before it opens the activity.
     */
    @Before
    public void startServer() throws Exception {
        support.start();
        support.serveDraws();
    }

    /**
     * Runs even when a test fails, so the server never outlives its test.
     */
    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    public void lottoDetailsShowTheWinningBoardAndAnOlderDrawCanBeChosen() {
        // Two boards are stored, so matching_numbers should end up with three children: a result
        // row, then one row per field.
        Ticket ticket = LuckyTestSupport.storeLotto("Gewinner", "1234565", set(3, 7, 12, 19, 40, 45), set(1, 2, 4, 6, 8, 9));
        LuckyTicketDetailsActivity details = open(ticket, "LOTTO_6_OF_49");
        View root = details.findViewById(android.R.id.content);
        ViewGroup boards = (ViewGroup) details.findViewById(R.id.matching_numbers);
        // The views fill in after the draws arrive, so the test polls rather than asserting
        // straight after start.
        LuckyTestSupport.waitFor(() -> boards.getChildCount() == 3 && ((ViewGroup) details.findViewById(R.id.spiels)).getChildCount() == 3);

        // The first board shares 3, 7, 12 and 19 with the drawn 3 7 12 19 33 41, which gives "4
        // Richtige"; the last digit of ticket number 1234565 is 5, which equals the drawn
        // Superzahl, hence "+ SZ".
        assertEquals("4 Richtige + SZ 1.234,50 €", LuckyTestSupport.texts(boards.getChildAt(0), R.id.result_game, R.id.drawing_prize));
        assertEquals("Feld 1 3 7 12 19 40 45 5", LuckyTestSupport.texts(boards.getChildAt(1), R.id.field_label, R.id.f_num_1,
                R.id.f_num_2, R.id.f_num_3, R.id.f_num_4, R.id.f_num_5, R.id.f_num_6, R.id.f_num_superzahl));
        assertEquals("Feld 2", LuckyTestSupport.text(boards.getChildAt(2), R.id.field_label));
        assertEquals("1 Treffer 5,00 €", LuckyTestSupport.texts(((ViewGroup) details.findViewById(R.id.spiels)).getChildAt(0),
                R.id.result_game, R.id.drawing_prize));
        assertEquals("3 7 12 19 33 41 5", LuckyTestSupport.texts(root, R.id.lotto_result_num_1, R.id.lotto_result_num_2,
                R.id.lotto_result_num_3, R.id.lotto_result_num_4, R.id.lotto_result_num_5, R.id.lotto_result_num_6,
                R.id.lotto_result_superzahl));
        assertEquals("Ziehung vom Samstag, 12.01.2030", LuckyTestSupport.text(root, R.id.draw_date));
        assertEquals("Gewinner", details.getTitle().toString());

        Spinner dates = (Spinner) details.findViewById(R.id.date_spinner);
        // Index 0 is the current draw; selecting index 1 must request the previous date, 9.1.2030,
        // three days before the Saturday draw, for both LOTTO and s77, with month and day written
        // unpadded.
        assertEquals(8, dates.getCount());
        dates.setSelection(1);
        LuckyTestSupport.waitFor(() -> support.requested.contains(LuckyTestSupport.DRAWINFO + "LOTTO/2030/1/9")
                && support.requested.contains(LuckyTestSupport.DRAWINFO + "s77/2030/1/9"));
    }

    /**
     * A phone-sized screen and native graphics give real layout sizes, so the bounds comparison
     * means something.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ticketNameLiesWithinItsTitleBarOnAPhone() {
        Ticket ticket = LuckyTestSupport.storeLotto("Gewinner", "1234565", set(3, 7, 12, 19, 40, 45));
        LuckyTicketDetailsActivity details = open(ticket, "LOTTO_6_OF_49");

        View titleBar = details.findViewById(R.id.lucky_title_bar);
        // The name switcher's bottom edge must not extend past the title bar's height.
        assertTrue(details.findViewById(R.id.title_board_switcher).getBottom() <= titleBar.getHeight());
    }

    @Test
    public void lottoDetailsStillShowTheTicketWhenTheScreenReturns() {
        Ticket ticket = LuckyTestSupport.storeLotto("Zurück", "1234565", set(3, 7, 12, 19, 40, 45));
        ActivityController<LuckyTicketDetailsActivity> controller = Robolectric.buildActivity(LuckyTicketDetailsActivity.class,
                intent(ticket, "LOTTO_6_OF_49"));
        LuckyTicketDetailsActivity details = StartedActivities.start(controller);
        ViewGroup boards = (ViewGroup) details.findViewById(R.id.matching_numbers);
        // With one board there should be two children: the result row and field 1.
        LuckyTestSupport.waitFor(() -> boards.getChildCount() == 2);

        // Cycles the activity through stop and restart; the board count must stay at two, which
        // shows the rows are rebuilt rather than added again.
        controller.pause().stop().restart().start().resume();
        LuckyTestSupport.waitFor(() -> boards.getChildCount() == 2);
        assertEquals("Feld 1 3 7 12 19 40 45", LuckyTestSupport.texts(boards.getChildAt(1), R.id.field_label, R.id.f_num_1,
                R.id.f_num_2, R.id.f_num_3, R.id.f_num_4, R.id.f_num_5, R.id.f_num_6));
        assertEquals("Zurück", details.getTitle().toString());
    }

    @Test
    public void lottoDetailsShowTheTicketOnceAfterRotation() {
        Ticket ticket = LuckyTestSupport.storeLotto("Gedreht", "1234565", set(3, 7, 12, 19, 40, 45));
        ActivityController<LuckyTicketDetailsActivity> controller = Robolectric.buildActivity(LuckyTicketDetailsActivity.class,
                intent(ticket, "LOTTO_6_OF_49"));
        StartedActivities.start(controller);
        LuckyTestSupport.idle();

        // Recreating as on rotation must leave exactly one child in content_frame, so the ticket
        // view is not added a second time.
        controller.recreate();
        LuckyTestSupport.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content_frame)).getChildCount());
    }

    @Test
    public void renameReuseAndDeleteGoThroughTheProvider() {
        TicketLotto6of49 ticket = LuckyTestSupport.storeLotto("Alt", "1234565", set(3, 7, 12, 19, 40, 45));
        LuckyTicketDetailsActivity details = open(ticket, "LOTTO_6_OF_49");
        LuckyTestSupport.waitFor(() -> ((ViewGroup) details.findViewById(R.id.matching_numbers)).getChildCount() > 1);

        // The edit button opens the name field with the current name; IME_ACTION_DONE commits it,
        // and the write reaches the provider asynchronously, hence the wait.
        details.findViewById(R.id.edit_btn).performClick();
        EditText name = (EditText) details.findViewById(R.id.title_board_edit);
        assertEquals("Alt", name.getText().toString());
        name.setText("Neu");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        LuckyTestSupport.waitFor(() -> "Neu".equals(SaveLuckyTicketActivityTest.readLotto(ticket.getId()).getName()));

        // Re-use hands the stored numbers to the entry form as extras; board2 is empty because
        // only one board was stored.
        details.findViewById(R.id.btnSetTicket).performClick();
        Intent reuse = shadowOf(details).getNextStartedActivity();
        assertEquals(LottoSubactivity.class.getName(), reuse.getComponent().getClassName());
        assertEquals("LOTTO_6_OF_49", reuse.getStringExtra("GAME_NAME"));
        assertEquals(set(3, 7, 12, 19, 40, 45), reuse.getSerializableExtra("board1"));
        assertEquals(set(), reuse.getSerializableExtra("board2"));
        assertEquals(5, ((HashMap<?, ?>) reuse.getSerializableExtra("special_board")).get(6));
        assertTrue(reuse.getBooleanExtra("spiel77", false));
        // Starting the form with that exact intent proves the extras are actually read; idling the
        // main looper lets the board fill before the check.
        LottoSubactivity form = StartedActivities.start(Robolectric.buildActivity(LottoSubactivity.class, reuse));
        ShadowLooper.idleMainLooper();
        assertEquals(set(3, 7, 12, 19, 40, 45), ((BoardView) form.findViewById(R.id.board1)).getSelectedNumbersSet());

        // Delete finishes the screen with result code 2 and must remove the ticket row, its boards
        // and every number row, since a null selection counts the whole Numbers table.
        details.findViewById(R.id.btnDeleteTicket).performClick();
        assertTrue(details.isFinishing());
        assertEquals(2, shadowOf(details).getResultCode());
        assertNull(SaveLuckyTicketActivityTest.readLotto(ticket.getId()));
        assertEquals(0, rows(LottoStorage.Tickets.CONTENT_URI, "_id=?", ticket.getId()));
        assertEquals(0, rows(LottoStorage.Boards.CONTENT_URI, "ticket_id=?", ticket.getId()));
        assertEquals(0, rows(LottoStorage.Numbers.CONTENT_URI, null, 0));
    }

    @Test
    public void euroJackpotDetailsShowTheWinningClass() {
        // One board of five numbers plus two Eurozahlen gives two children: a result row and field
        // 1.
        Ticket ticket = LuckyTestSupport.storeJackpot("EJ", set(1, 2, 3, 4, 5), set(1, 2));
        LuckyTicketDetailsActivity details = open(ticket, "JACKPOT");
        ViewGroup boards = (ViewGroup) details.findViewById(R.id.matching_numbers);
        LuckyTestSupport.waitFor(() -> boards.getChildCount() == 2);

        assertEquals("3 Richtige + 1 Eurozahl 17,30 €", LuckyTestSupport.texts(boards.getChildAt(0), R.id.result_game,
                R.id.drawing_prize));
        assertEquals("Feld 1 1 2 3 4 5 1 2", LuckyTestSupport.texts(boards.getChildAt(1), R.id.field_label, R.id.f_num_1,
                R.id.f_num_2, R.id.f_num_3, R.id.f_num_4, R.id.f_num_5, R.id.f_num_eurozahl1, R.id.f_num_eurozahl2));
    }

    @Test
    public void gluecksspiraleDetailsShowTheMatchedEndingAndTheClasses() {
        // Glücksspirale results appear in matching_numbers_for_los, and the ticket number's seven
        // digits are shown one per view in scheinnummber.
        Ticket ticket = LuckyTestSupport.storeGlucksspirale("GS", "7654342");
        LuckyTicketDetailsActivity details = open(ticket, "GLUCKSSPIRALE");
        ViewGroup los = (ViewGroup) details.findViewById(R.id.matching_numbers_for_los);
        LuckyTestSupport.waitFor(() -> los.getChildCount() == 2);

        assertEquals("2 Treffer 20,00 €", LuckyTestSupport.texts(los.getChildAt(0), R.id.result_game, R.id.drawing_prize));
        assertEquals("7 6 5 4 3 4 2", LuckyTestSupport.texts(details.findViewById(R.id.scheinnummber), R.id.num_1, R.id.num_2,
                R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7));
        ViewGroup classes = (ViewGroup) details.findViewById(R.id.table_with_winnings);
        // table_with_winnings must hold 8 rows; the row at index 1 should read class number 7
        // followed by the digits 1 to 7.
        assertEquals(8, classes.getChildCount());
        assertEquals("7 1 2 3 4 5 6 7", LuckyTestSupport.texts(classes.getChildAt(1), R.id.classNumber, R.id.textView1,
                R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7));

        // deleting the ticket takes its seven digits with it
        details.findViewById(R.id.btnDeleteTicket).performClick();
        // Only the null-selection count of Numbers proves the seven digits went too, because they
        // are not tied to the ticket by a selection here.
        assertEquals(0, rows(LottoStorage.Tickets.CONTENT_URI, "_id=?", ticket.getId()));
        assertEquals(0, rows(LottoStorage.Numbers.CONTENT_URI, null, 0));
    }

    @Test
    public void gluecksspiraleDetailsShowTheSpiel77RowWhenItsDrawHasNoNumbersYet() {
        // Replaces the s77 draw with one that has empty number fields, to cover a draw whose
        // numbers are not known yet.
        support.draws.put("s77", LuckyTestSupport.draw("s77", LuckyTestSupport.SATURDAY, "", ""));
        TicketGlucksspirale.Builder builder = new TicketGlucksspirale.Builder().setTicketName("GS77");
        builder.addBoardList(LuckyTestSupport.digits("7654342"), 0);
        builder.setExtraFlag("spiel77", true);
        TicketGlucksspirale ticket = builder.build();
        // The ticket is built by hand so the spiel77 flag can be set; it is inserted before the
        // activity opens so the screen can load it by id.
        ticket.insert(LuckyTestSupport.resolver());

        LuckyTicketDetailsActivity details = open(ticket, "GLUCKSSPIRALE");
        ViewGroup los = (ViewGroup) details.findViewById(R.id.matching_numbers_for_los);
        LuckyTestSupport.waitFor(() -> los.getChildCount() == 2);

        ViewGroup spiel77 = (ViewGroup) details.findViewById(R.id.matching_numbers);
        // Even without drawn numbers, the Spiel 77 section must be visible with one row showing
        // the ticket's digits.
        assertEquals(View.VISIBLE, spiel77.getVisibility());
        assertEquals(1, spiel77.getChildCount());
        assertEquals("7 6 5 4 3 4 2", LuckyTestSupport.texts(spiel77.getChildAt(0), R.id.num_1, R.id.num_2, R.id.num_3,
                R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7));
    }

    /**
     * Idling after start runs the work the activity posted during creation, so callers begin from
     * a settled screen.
     */
    private static LuckyTicketDetailsActivity open(Ticket ticket, String game) {
        LuckyTicketDetailsActivity details = StartedActivities.start(Robolectric.buildActivity(LuckyTicketDetailsActivity.class,
                intent(ticket, game)));
        LuckyTestSupport.idle();
        return details;
    }

    /**
     * Shared by open and the controller-based tests so every test starts the screen with the same
     * extras, in "sub" screen mode.
     */
    private static Intent intent(Ticket ticket, String game) {
        return new Intent(RuntimeEnvironment.getApplication(), LuckyTicketDetailsActivity.class)
                .putExtra("ticket_id", ticket.getId()).putExtra("GAME_NAME", game).putExtra("screen_mode_extra", "sub");
    }

    /**
     * With a null selection no arguments are passed and id is ignored, so the whole table is
     * counted; try-with-resources closes the cursor.
     */
    private static int rows(android.net.Uri uri, String selection, long id) {
        try (Cursor c = LuckyTestSupport.resolver().query(uri, null, selection,
                selection == null ? null : new String[]{String.valueOf(id)}, null)) {
            return c.getCount();
        }
    }
}
