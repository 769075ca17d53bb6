/*
 * Stores a winning and a losing ticket for each of three games, opens the depot screen in
 * MainActivity through Lotto24UriHandler, then visits each game's tab and reads the winnings text
 * its grid shows for every ticket. winnings() waits for the open tab's adapter, checks the leading
 * new-ticket tile, and maps each ticket name to its winnings line, so the test compares by name
 * rather than by grid order.
 */
package de.brareza.app.fragments;

import static de.brareza.app.LuckyTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import de.brareza.app.LuckyTestSupport;
import de.brareza.app.R;
import de.brareza.app.StartedActivities;
import de.brareza.app.activities.MainActivity;
import de.brareza.app.models.games.Ticket;
import de.brareza.app.screens.Lotto24Screen;
import de.brareza.app.uri.handlers.Lotto24UriHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Job 3: the depot lists the lucky tickets of each game with what they won in the latest draws.
 */
@RunWith(RobolectricTestRunner.class)
public class AllLuckyTicketsFragmentTest {
    private final LuckyTestSupport support = new LuckyTestSupport();

    @Before
    public void startServer() throws Exception {
        support.start();
        support.serveDraws();
    }

    @After
    public void stopServer() throws Exception {
        support.stop();
    }

    /**
     * Native graphics at this height give the tab buttons real positions for the getTop check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "h820dp")
    public void depotShowsEachGamesTicketsWithTheirWinnings() {
        LuckyTestSupport.storeLotto("Gewinner", "1234565", set(3, 7, 12, 19, 40, 45), set(1, 2, 4, 6, 8, 9));
        LuckyTestSupport.storeLotto("Niete", "1000000", set(20, 21, 22, 23, 24, 25));
        LuckyTestSupport.storeJackpot("EJ Gewinner", set(1, 2, 3, 4, 5), set(1, 2));
        LuckyTestSupport.storeJackpot("EJ Niete", set(11, 12, 13, 14, 15), set(5, 6));
        LuckyTestSupport.storeGlucksspirale("GS Gewinner", "7654342");
        LuckyTestSupport.storeGlucksspirale("GS Niete", "1111113");

        MainActivity activity = StartedActivities.start(Robolectric.buildActivity(MainActivity.class));
        // The third argument is null; idling afterwards lets the depot's first tab appear before
        // its title and grid are read.
        Lotto24UriHandler.getInstance().handleUri(Uri.parse(LuckyTestSupport.screenUri(Lotto24Screen.DEPOT, "top")), activity, null);
        LuckyTestSupport.idle();
        assertEquals("Glücksscheine", activity.getTitle().toString());

        // 4 + Superzahl (1,234.50) plus the last Spiel 77 digit (5.00)
        Map<String, String> lotto = winnings(activity);
        GameFormTestSupport.draw(activity);
        // a tab whose name takes two lines stays in the row with the others
        assertEquals(0, activity.findViewById(R.id.l6of49Btn).getTop());
        assertEquals("1.239,50 €", lotto.get("Gewinner"));
        assertEquals("Kein Gewinn", lotto.get("Niete"));

        // After each tab click, idling lets the new tab take fragment_container before winnings
        // looks it up there.
        activity.findViewById(R.id.ejpBtn).performClick();
        LuckyTestSupport.idle();
        Map<String, String> euroJackpot = winnings(activity);
        GameFormTestSupport.draw(activity);
        assertEquals("17,30 €", euroJackpot.get("EJ Gewinner"));
        assertEquals("Kein Gewinn", euroJackpot.get("EJ Niete"));

        activity.findViewById(R.id.glsBtn).performClick();
        LuckyTestSupport.idle();
        Map<String, String> gluecksspirale = winnings(activity);
        assertEquals("20,00 €", gluecksspirale.get("GS Gewinner"));
        assertEquals("Kein Gewinn", gluecksspirale.get("GS Niete"));
        // Loading the Glücksspirale tab also fetched the s77 draw info of the latest draw.
        assertTrue(support.requested.contains(LuckyTestSupport.DRAWINFO + "s77/2030/1/12"));
    }

    /** Waits for the open tab's two tickets and returns the winnings text shown for each name. */
    private static Map<String, String> winnings(MainActivity activity) {
        // The fragment in fragment_container at call time, which is the tab just opened.
        GameTabFragment tab = (GameTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GridView grid = (GridView) tab.getView().findViewById(R.id.gridView);
        // Three items: the new-ticket tile plus the tab's two stored tickets; the adapter fills
        // later, so its count is polled.
        LuckyTestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        ListAdapter adapter = grid.getAdapter();
        // Item 0 is a placeholder Ticket whose name is ADD_TICKET_VIEW, not a stored ticket.
        assertEquals(GameTabFragment.ADD_TICKET_VIEW, ((Ticket) adapter.getItem(0)).getName());
        // the "new ticket" tile shows no name; only that tile shows the "new ticket" line
        assertFalse(grid.getChildAt(0).findViewById(R.id.ticketName).isShown());
        assertTrue(grid.getChildAt(0).findViewById(R.id.new_lucky_ticket).isShown());
        assertFalse(grid.getChildAt(1).findViewById(R.id.new_lucky_ticket).isShown());
        Map<String, String> winnings = new HashMap<>();
        // Starting at 1 skips the placeholder; getView with no recycled view builds a fresh row
        // for each ticket whether or not the grid has laid it out.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, grid);
            // The pattern allows either of two day numbers, so each game's own latest draw passes.
            assertTrue(LuckyTestSupport.text(row, R.id.draw_date_ticket).matches("Ziehung vom .*, 1[12]\\.01\\.2030"));
            // Names are the keys, so two tickets with one name in a tab would leave only one
            // entry.
            winnings.put(LuckyTestSupport.text(row, R.id.ticketName), LuckyTestSupport.text(row, R.id.winnings));
        }
        return winnings;
    }
}
