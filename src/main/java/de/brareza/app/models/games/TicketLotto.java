/*
 * Base class for Lotto tickets. It holds the flag and board-key constants, saves the ticket row
 * through a ContentResolver and then calls insertBoards. It reads a seven-value ticket number from
 * board 0. Because insert writes the game field, not a constant, subclasses keep their own game
 * name. Flags live in extra, joined with '|' by the subclass builders, and are tested by
 * substring.
 */
package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import de.brareza.app.provider.LottoStorage;

import java.util.HashMap;

public class TicketLotto extends Ticket {

    /**
     * SPIEL77, SUPER6 and GLUCKSSPIRALE are the flag strings that the isSet methods search extra
     * for.
     */
    public static final String SPIEL77 = "spiel77";
    public static final String SUPER6 = "super6";
    public static final String MI = "mi";
    public static final String SA = "sa";
    public static final String GLUCKSSPIRALE = "glucksspirale";
    public static final String TERM = "term";
    public static final String BOARD1 = "board1";
    public static final String BOARD2 = "board2";
    public static final String BOARD3 = "board3";
    public static final String BOARD4 = "board4";
    public static final String BOARD5 = "board5";
    public static final String BOARD6 = "board6";
    public static final String BOARD7 = "board7";
    public static final String BOARD8 = "board8";
    public static final String BOARD9 = "board9";
    public static final String BOARD10 = "board10";
    public static final String BOARD11 = "board11";
    public static final String BOARD12 = "board12";

    /**
     * Index i holds the key of board i+1, from BOARD1 up to BOARD12.
     */
    public static final String[] BOARD_KEYS = {BOARD1, BOARD2, BOARD3, BOARD4, BOARD5, BOARD6, BOARD7, BOARD8, BOARD9, BOARD10, BOARD11, BOARD12};
    public static final String SPECIAL_BOARD = "special_board";

    /**
     * Leaves the board map unset, for callers that attach boards afterwards.
     */
    protected TicketLotto(long id, String game, String drawing, String term,
                          String ticketNumber, String extra, String name) {
        super(id, game, drawing, term, ticketNumber, extra, name);
    }

    /**
     * Attaches the board map at construction, as fromCursor and Builder in TicketLotto6of49 need.
     */
    public TicketLotto(long id, String game, String drawing, String term, String ticketNumber,
                       String extra, String name, HashMap<Integer, TicketBoard> boards) {
        super(id, game, drawing, term, ticketNumber, extra, name);
        setBoardsMap(boards);
    }

    /**
     * Needs a board under key 0 with at least seven numbers, otherwise it throws; values
     * 4,0,1,9,2,7,3 map to {0:4, 1:0, …, 6:3}.
     */
    public HashMap<Integer, Integer> getTicketNumberMap() {
        TicketBoard b = getBoardsMap().get(0);
        HashMap<Integer, Integer> tnm = new HashMap<Integer, Integer>();
        tnm.put(0, b.getNumberList().get(0).getValue());
        tnm.put(1, b.getNumberList().get(1).getValue());
        tnm.put(2, b.getNumberList().get(2).getValue());
        tnm.put(3, b.getNumberList().get(3).getValue());
        tnm.put(4, b.getNumberList().get(4).getValue());
        tnm.put(5, b.getNumberList().get(5).getValue());
        tnm.put(6, b.getNumberList().get(6).getValue());
        return tnm;
    }

    /**
     * Throws if already saved. The game field is stored, so a TicketLotto6of49 writes
     * "LOTTO_6_OF_49". If the provider returns null, id stays -1 when insertBoards runs.
     */
    public void insert(ContentResolver cr) {
        if (id != -1L) throw new IllegalStateException("Ticket is already saved.");

        ContentValues cv = new ContentValues();
        cv.put("game", game);
        cv.put("drawing", drawing);
        cv.put("term", term);
        cv.put("name", name);
        cv.put("ticketNumber", ticketNumber);
        cv.put("extra", extra);
        Uri url = cr.insert(LottoStorage.Tickets.CONTENT_URI, cv);
        if (url != null) {
            id = Long.valueOf(url.getLastPathSegment());
        }

        insertBoards(cr);
    }

    /**
     * A substring test on extra, so the flag is found anywhere in a '|'-joined list; extra must
     * not be null.
     */
    public boolean isSetGlucksspirale() {
        return extra.contains(GLUCKSSPIRALE);
    }

    public boolean isSetSpiel77() {
        return extra.contains(SPIEL77);
    }

    public boolean isSetSuper6() {
        return extra.contains(SUPER6);
    }
}
