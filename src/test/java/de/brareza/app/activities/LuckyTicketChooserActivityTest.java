/*
 * Stores one Lotto ticket, opens the 6aus49 form and follows the chooser round trip by hand. The
 * form's right menu item asks for the chooser for a result; the test starts the chooser, taps its
 * only row, then feeds the chooser's result back into the form. The checks cover the two boards,
 * the Losnummer digits and both extra-game boxes.
 */
package de.brareza.app.activities;

import static de.brareza.app.LuckyTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import de.brareza.app.LuckyTestSupport;
import de.brareza.app.R;
import de.brareza.app.fragments.GameFormTestSupport;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.views.BoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 2: a saved lucky ticket is picked in the chooser and fills the game form it was opened from.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyTicketChooserActivityTest {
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
    public void pickedTicketFillsTheForm() {
        LuckyTestSupport.storeLotto("Sonntag", "7654321", set(1, 2, 3, 4, 5, 6), set(10, 20, 30, 40, 41, 42));
        LottoSubactivity form = LuckyTestSupport.openForm(Lotto24Screen.LOTTO6OF49);

        form.getRightMenuItemView().performClick();
        // Receives the request intent, which receiveResult needs later to route the answer back.
        Intent[] toChooser = new Intent[1];
        LuckyTicketChooserActivity chooser = LuckyTestSupport.startRequested(form, LuckyTicketChooserActivity.class, toChooser);
        GridView grid = (GridView) chooser.findViewById(R.id.gridView);
        // The chooser loads tickets asynchronously, so its grid is empty until the loader answers.
        LuckyTestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        GameFormTestSupport.draw(chooser);
        assertEquals("Wählen Sie einen gespeicherten Glücksschein, um ihn zu übernehmen.",
                LuckyTestSupport.text(chooser.findViewById(android.R.id.content), R.id.info));
        // The row is built straight from the adapter with no view to recycle, so it does not
        // depend on the grid's layout pass.
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Sonntag", LuckyTestSupport.text(row, R.id.ticketName));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.new_lucky_ticket).getVisibility());
        grid.performItemClick(row, 0, 0);

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not deliver results on its own, so the chooser's result is replayed
        // into the form against the original request.
        shadowOf(form).receiveResult(toChooser[0], Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        LuckyTestSupport.idle();

        assertEquals(set(1, 2, 3, 4, 5, 6), ((BoardView) form.findViewById(R.id.board1)).getSelectedNumbersSet());
        assertEquals(set(10, 20, 30, 40, 41, 42), ((BoardView) form.findViewById(R.id.board2)).getSelectedNumbersSet());
        // The ticket was stored with only two boards, so the third stays empty.
        assertTrue(((BoardView) form.findViewById(R.id.board3)).getSelectedNumbersSet().isEmpty());
        // The Losnummer "7654321" spreads one digit per cell in the same order.
        assertEquals("7 6 5 4 3 2 1", LuckyTestSupport.texts(form.findViewById(android.R.id.content), R.id.ticketTV1,
                R.id.ticketTV2, R.id.ticketTV3, R.id.ticketTV4, R.id.ticketTV5, R.id.ticketTV6, R.id.ticketTV7));
        assertTrue(((CheckBox) form.findViewById(R.id.spiel77CheckBox)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.super6CheckBox)).isChecked());
    }
}
