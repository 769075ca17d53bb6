/*
 * Checks that the lucky ticket screen stores a form's ticket through the content provider and
 * refuses empty or duplicate names. The first test walks the whole path: it fills a Lotto 6 aus 49
 * form, goes through the chooser to the save screen, reads the stored row back and feeds the save
 * result to the chooser. The second test starts the save screen directly with the extras the
 * chooser would pass. Helpers query the provider by game to count rows or read a saved ticket.
 */
package de.brareza.app.activities;

import static de.brareza.app.LuckyTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import de.brareza.app.LuckyTestSupport;
import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.fragments.GameFormTestSupport;
import de.brareza.app.models.games.TicketLotto6of49;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.views.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Job 1: the ticket of a game form is saved as a lucky ticket through the chooser's save button,
 * SaveLuckyTicketActivity and LottoProvider; duplicate and empty names are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLuckyTicketActivityTest {
    /**
     * Starts and stops the test server and gives the shared helpers for opening screens, waiting
     * and reading the resolver.
     */
    private final LuckyTestSupport support = new LuckyTestSupport();

    @Before
    public void startServer() throws Exception {
        support.start();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formTicketIsSavedWithItsBoardsLosnummerAndAddOns() {
        LottoSubactivity form = LuckyTestSupport.openForm(Lotto24Screen.LOTTO6OF49);
        ((BoardView) form.findViewById(R.id.board1)).setSelectedNumbersSet(set(3, 7, 12, 19, 40, 45));
        ((BoardView) form.findViewById(R.id.board2)).setSelectedNumbersSet(set(1, 2, 4, 6, 8, 9));
        ((CheckBox) form.findViewById(R.id.spiel77CheckBox)).setChecked(true);
        // The ticket number is read from seven digit views and joined without spaces, so it can be
        // compared with the stored ticket number.
        String losnummer = LuckyTestSupport.texts(form.findViewById(android.R.id.content), R.id.ticketTV1, R.id.ticketTV2,
                R.id.ticketTV3, R.id.ticketTV4, R.id.ticketTV5, R.id.ticketTV6, R.id.ticketTV7).replace(" ", "");

        form.getRightMenuItemView().performClick();
        // One-element arrays act as out parameters for the started intents; toSave's intent is
        // used later as the request intent when the chooser receives the save result.
        Intent[] toChooser = new Intent[1];
        LuckyTicketChooserActivity chooser = LuckyTestSupport.startRequested(form, LuckyTicketChooserActivity.class, toChooser);
        chooser.findViewById(R.id.saveBtn).performClick();
        Intent[] toSave = new Intent[1];
        SaveLuckyTicketActivity save = LuckyTestSupport.startRequested(chooser, SaveLuckyTicketActivity.class, toSave);
        ((EditText) save.findViewById(R.id.name)).setText("Mein Glück");
        GameFormTestSupport.draw(save);
        save.findViewById(R.id.done).performClick();
        LuckyTestSupport.waitFor(save::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(shadowOf(save).getResultIntent().getBooleanExtra("ticket_saved", false));
        TicketLotto6of49 saved = readLotto(onlyTicketId("LOTTO_6_OF_49"));
        assertEquals("Mein Glück", saved.getName());
        assertEquals(losnummer, saved.getTicketNumber());
        assertEquals(LuckyTestSupport.digits(losnummer), new ArrayList<>(saved.getTicketNumberMap().values()));
        assertEquals(set(3, 7, 12, 19, 40, 45), numbers(saved, 1));
        assertEquals(set(1, 2, 4, 6, 8, 9), numbers(saved, 2));
        // Board 3 was never filled, so the stored ticket has no entry for it.
        assertFalse(saved.getBoardsMap().containsKey(3));
        assertTrue(saved.isSetSpiel77());
        assertFalse(saved.isSetSuper6());

        // Passes the save screen's result back to the chooser, which then shows its confirmation
        // dialog.
        shadowOf(chooser).receiveResult(toSave[0], shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        LuckyTestSupport.idle();
        assertTrue(LuckyTestSupport.latestDialogText().contains("Der Glücksschein wurde gespeichert."));
    }

    @Test
    public void emptyAndDuplicateNamesAreRefusedPerGame() {
        LuckyTestSupport.storeLotto("Glück", "1234565", set(1, 2, 3, 4, 5, 6));

        SaveLuckyTicketActivity save = startSave("LOTTO_6_OF_49");
        // A name of only spaces is refused and the field is left empty, as the next assertion
        // checks.
        assertRefused(save, "   ");
        assertEquals("", ((EditText) save.findViewById(R.id.name)).getText().toString());
        assertRefused(save, "Glück");
        assertTrue(LuckyTestSupport.latestDialogText().contains("Es gibt bereits einen Glücksschein mit diesem Namen."));

        // a Vollsystem ticket is checked against the Vollsystem tickets only
        SaveLuckyTicketActivity vollsystem = startSave("LOTTO_VOLLSYSTEM");
        ((EditText) vollsystem.findViewById(R.id.name)).setText("Glück");
        vollsystem.findViewById(R.id.done).performClick();
        LuckyTestSupport.waitFor(vollsystem::isFinishing);
        // The same name is accepted for a Vollsystem ticket because names only clash within one
        // game; a second Vollsystem "Glück" is then refused, and each game keeps exactly one row.
        assertEquals(1, count("LOTTO_VOLLSYSTEM"));
        assertRefused(startSave("LOTTO_VOLLSYSTEM"), "Glück");
        assertEquals(1, count("LOTTO_VOLLSYSTEM"));
        assertEquals(1, count("LOTTO_6_OF_49"));
    }

    /**
     * Refusal is judged by the activity not finishing after the done click and a looper idle.
     */
    private static void assertRefused(SaveLuckyTicketActivity save, String name) {
        ((EditText) save.findViewById(R.id.name)).setText(name);
        save.findViewById(R.id.done).performClick();
        LuckyTestSupport.idle();
        assertFalse(save.isFinishing());
    }

    /** The extras that the chooser hands on: the form's bundle for the given game. */
    private static SaveLuckyTicketActivity startSave(String game) {
        // Board 1 carries seven numbers with the type "SYSTEM_007", and boards 2 to 12 are present
        // but empty, so every board extra the save screen may read exists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveLuckyTicketActivity.class);
        intent.putExtra("GAME_NAME", game);
        intent.putExtra("special_board", LuckyTestSupport.digits("7654321"));
        for (int board = 1; board <= 12; board++) {
            intent.putExtra("board" + board, board == 1 ? set(1, 2, 3, 4, 5, 6, 7) : new HashSet<Integer>());
        }
        intent.putExtra("board1_type", "SYSTEM_007");
        intent.putExtra("term", "mi");
        SaveLuckyTicketActivity save = StartedActivities.start(Robolectric.buildActivity(SaveLuckyTicketActivity.class, intent));
        LuckyTestSupport.idle();
        return save;
    }

    /**
     * Fails unless exactly one ticket row exists for the game, then returns that row's id;
     * try-with-resources closes the cursor.
     */
    private static long onlyTicketId(String game) {
        try (Cursor c = LuckyTestSupport.resolver().query(LottoStorage.Tickets.CONTENT_URI, new String[]{"_id"}, "game=?",
                new String[]{game}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static int count(String game) {
        try (Cursor c = LuckyTestSupport.resolver().query(LottoStorage.Tickets.CONTENT_URI, new String[]{"_id"}, "game=?",
                new String[]{game}, null)) {
            return c.getCount();
        }
    }

    /**
     * Reads the full Lotto 6 aus 49 row for the id and builds the ticket model from the cursor.
     */
    static TicketLotto6of49 readLotto(long id) {
        try (Cursor c = LottoStorage.Lotto6of49Tickets.query(LuckyTestSupport.resolver(), id,
                LottoStorage.Lotto6of49Tickets.TABLE_COLUMNS)) {
            return TicketLotto6of49.fromCursor(c);
        }
    }

    /**
     * Gathers a board's number values into a set so comparisons ignore order; a board missing from
     * the map makes this throw NullPointerException.
     */
    static HashSet<Integer> numbers(TicketLotto6of49 ticket, int board) {
        HashSet<Integer> numbers = new HashSet<>();
        for (de.brareza.app.models.games.TicketNumber number : ticket.getBoardsMap().get(board).getNumberList()) {
            numbers.add(number.getValue());
        }
        return numbers;
    }
}
