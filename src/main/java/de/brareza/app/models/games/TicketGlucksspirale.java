/*
 * Represents a Glücksspirale ticket, whose boards hold single digits and whose ticket number is
 * read from board 0. Builder assembles new tickets from per-position lists. fromCursor rebuilds a
 * saved ticket from joined rows that carry one number each. insert writes the ticket row first,
 * then each board under the new ticket id, and each board in turn writes its numbers. The extra
 * string stores flags joined with '|', and the isSet methods test it by substring.
 */
package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.brareza.app.provider.LottoStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TicketGlucksspirale extends Ticket {

    public static final String GLUCKSSPIRALE = "glucksspirale";
    /**
     * SPIEL77 and SUPER6 are the flag strings that isSetSpiel77 and isSetSuper6 look for in extra.
     */
    public static final String SPIEL77 = "spiel77";
    public static final String SUPER6 = "super6";
    public static final String TERM = "term";
    public static final String TICKET_NUMBER = "ticket_number";
    public static final String NUMBERS_KEY = "numbersKey";
    /**
     * Stored in the game column, and fromCursor compares it against the first row.
     */
    public static final String GAME_NAME = "GLUCKSSPIRALE";

    /**
     * Used by fromCursor and Builder; these already have a finished board map to hand over.
     */
    private TicketGlucksspirale(long id, String game, String drawing, String term,
                                String ticketNumber, String extra, String name,
                                HashMap<Integer, TicketBoard> boards) {
        super(id, game, drawing, term, ticketNumber, extra, name);
        setBoardsMap(boards);
    }

    public TicketGlucksspirale(String drawing, String term,
                               String ticketNumber, String extra, String name) {
        super(-1, GAME_NAME, drawing, term, ticketNumber, extra, name);
    }

    /**
     * The single mock board is stored under key 3, matching the position TicketBoard.mock gives
     * it.
     */
    public static Ticket mock(String name) {
        TicketBoard board = TicketBoard.mock();
        HashMap<Integer, TicketBoard> boards = new HashMap<Integer, TicketBoard>();
        boards.put(3, board);
        TicketGlucksspirale ticket = new TicketGlucksspirale(GAME_NAME, "", "", "", name);
        ticket.setBoardsMap(boards);
        return ticket;
    }

    /**
     * Returns null for a null or empty cursor. If the first row's game is not GAME_NAME, it throws
     * ClassCastException. Rewinding to -1 first means every row is read, whatever position the
     * caller left the cursor at.
     */
    public static TicketGlucksspirale fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return null;

        HashMap<Integer, TicketBoard> boards = new HashMap<Integer, TicketBoard>();

        long id = -1;
        String drawing = null;
        String term = null;
        String ticketNumber = null;
        String extra = null;
        String name = null;

        // Ticket columns come from the first row; every row adds its number to its board.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {

            if (cursor.isFirst()) {
                if (!GAME_NAME.contentEquals(cursor.getString(cursor.getColumnIndex("game")))) {
                    throw new ClassCastException("Cursor does not contains " + GAME_NAME + " data.");
                }

                id = cursor.getLong(cursor.getColumnIndex("_id"));
                drawing = cursor.getString(cursor.getColumnIndex("drawing"));
                term = cursor.getString(cursor.getColumnIndex("term"));
                ticketNumber = cursor.getString(cursor.getColumnIndex("ticketNumber"));
                extra = cursor.getString(cursor.getColumnIndex("extra"));
                name = cursor.getString(cursor.getColumnIndex("name"));
            }

            // The first row seen for a position creates the board, using board_id, the ticket id
            // from the first row and boardExtra. Later rows reuse it, so rows with positions 0, 0,
            // 0 give one board with three numbers.
            int boardPos = cursor.getInt(cursor.getColumnIndex("boardPosition"));
            if (!boards.containsKey(boardPos)) {
                boards.put(boardPos, new TicketBoard(cursor.getLong(cursor.getColumnIndex("board_id")), id, boardPos,
                        cursor.getString(cursor.getColumnIndex("boardExtra"))));
            }
            // The ticket number's digits are stored on subboard 0.
            TicketBoard board = boards.get(boardPos);
            board.getNumberList().add(new TicketNumber(cursor.getLong(cursor.getColumnIndex("number_id")), board.getId(), 0,
                    cursor.getInt(cursor.getColumnIndex("value")), cursor.getString(cursor.getColumnIndex("numberExtra"))));
        }

        TicketGlucksspirale ticketGlucksspirale = new TicketGlucksspirale(id, GAME_NAME, drawing, term,
                ticketNumber, extra, name, boards);
        return ticketGlucksspirale;
    }

    /**
     * Needs a board under key 0 with at least seven numbers; otherwise it throws
     * NullPointerException or IndexOutOfBoundsException. The values 1,2,3,4,5,6,7 map to {0:1,
     * 1:2, …, 6:7}.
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
     * Boards are inserted in HashMap key order, not by position. Each one gets this ticket's id
     * first, so id must already be set.
     */
    @Override
    protected void insertBoards(ContentResolver cr) {
        Set<Integer> keys = boards.keySet();
        for (Integer key : keys) {
            TicketBoard board = boards.get(key);
            board.setTicketId(id);
            board.insert(cr);
        }
    }

    /**
     * The ticket row must be written first so its id exists before insertBoards stamps it on each
     * board. If the provider returns null, id stays -1 and the boards are saved with ticket id -1.
     */
    public void insert(ContentResolver cr) {
        if (id != -1L) throw new IllegalStateException("Ticket is already saved.");

        ContentValues cv = new ContentValues();
        cv.put("game", GAME_NAME);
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
     * A substring test on the '|'-joined extra; extra must not be null here.
     */
    public boolean isSetSpiel77() {
        return extra.contains(SPIEL77);
    }

    public boolean isSetSuper6() {
        return extra.contains(SUPER6);
    }

    /**
     * Collects boards by position, term, flags and name. build derives the ticket number from
     * board 0.
     */
    public static class Builder {

        private HashMap<Integer, TicketBoard> boards;

        private String term = "";
        private String extra = "";
        private String ticketName;

        public Builder() {
            this.boards = new HashMap<Integer, TicketBoard>();
        }

        /**
         * A later board at the same position replaces the earlier one in the map.
         */
        public Builder addBoardList(List list, int position) {
            TicketBoard board = TicketBoard.fromList(list, position);
            this.boards.put(position, board);
            return this;
        }

        /**
         * The asserts only run with assertions enabled. The ticket number joins the first seven
         * values of board 0 with no separator, so 1,2,3,4,5,6,7 gives "1234567", and a value of 10
         * would add two characters. A missing board 0 or a board with fewer than seven numbers
         * throws.
         */
        public TicketGlucksspirale build() {
            assert boards != null;
            assert ticketName != null;

            String tn = "";
            for (int i = 0; i < 7; i++) {
                tn += boards.get(0).getNumberList().get(i).getValue();
            }

            TicketGlucksspirale ticket = new TicketGlucksspirale(-1, GAME_NAME, "", term, tn, extra,
                    ticketName, boards);
            return ticket;
        }

        /**
         * With isSet false, extra is left unchanged. Flags are joined with '|' once extra is
         * non-empty, so SPIEL77 and then SUPER6 give "spiel77|super6". Repeating a flag appends it
         * again, and the method cannot be chained because it returns void.
         */
        public void setExtraFlag(String flag, boolean isSet) {
            if (isSet) {
                if (!TextUtils.isEmpty(extra)) {
                    extra += "|";
                }
                extra += flag;
            }
        }

        public Builder setTerm(String term) {
            this.term = term;
            return this;
        }

        public Builder setTicketName(String name) {
            this.ticketName = name;
            return this;
        }
    }
}
