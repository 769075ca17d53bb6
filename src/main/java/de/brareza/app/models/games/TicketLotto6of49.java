/*
 * Represents a Lotto 6 of 49 ticket on top of TicketLotto's saving and flag checks. Builder
 * assembles boards from lists or sets and takes the ticket number from the first seven values of
 * board 0. fromCursor rebuilds the ticket from joined rows that carry one number each. mock gives
 * a one-board sample for display or tests.
 */
package de.brareza.app.models.games;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TicketLotto6of49 extends TicketLotto {

    /**
     * Passed up as the game value, so TicketLotto.insert stores it, and fromCursor checks it on
     * the first row.
     */
    public static final String GAME_NAME = "LOTTO_6_OF_49";

    /**
     * Returns null for a null or empty cursor. It rewinds to -1 so all rows are read, and it
     * throws ClassCastException when the first row belongs to another game.
     */
    public static TicketLotto6of49 fromCursor(Cursor cursor) {
        if (cursor == null) return null;
        if (cursor.getCount() == 0) return null;

        HashMap<Integer, TicketBoard> boards = new HashMap<Integer, TicketBoard>();

        long id = -1;
        String drawing = null;
        String term = null;
        String ticketNumber = null;
        String extra = null;
        String name = null;

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {

            // Ticket-level columns are read only once, from the first row.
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

            int boardPos = cursor.getInt(cursor.getColumnIndex("boardPosition"));
            if (!boards.containsKey(boardPos)) {
                // Created on the first row of each board position; later rows with the same
                // position add to this same board. Its ticket id is the row's _id, so all rows
                // must share it.
                TicketBoard board = new TicketBoard(cursor.getLong(cursor.getColumnIndex("board_id")),
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        boardPos,
                        cursor.getString(cursor.getColumnIndex("boardExtra")));
                boards.put(boardPos, board);
            }

            TicketBoard board = boards.get(boardPos);

            // Each row becomes one number tied to its board's id, keeping the row's subboard.
            TicketNumber number = new TicketNumber(cursor.getLong(cursor.getColumnIndex("number_id")),
                    board.getId(),
                    cursor.getInt(cursor.getColumnIndex("subboard")),
                    cursor.getInt(cursor.getColumnIndex("value")),
                    cursor.getString(cursor.getColumnIndex("numberExtra")));

            board.getNumberList().add(number);
        }

        TicketLotto6of49 ticketLotto6of49 = new TicketLotto6of49(id, GAME_NAME, drawing, term, ticketNumber, extra, name, boards);
        return ticketLotto6of49;
    }

    /**
     * Calls the named variant with a fixed placeholder name.
     */
    public static TicketLotto6of49 mock() {
        return mock("Mock data");
    }

    /**
     * The single mock board is stored under key 3, its own position, with empty drawing, term,
     * ticket number and extra.
     */
    public static TicketLotto6of49 mock(String name) {
        TicketBoard board = TicketBoard.mock();
        HashMap<Integer, TicketBoard> boards = new HashMap<Integer, TicketBoard>();
        boards.put(3, board);
        TicketLotto6of49 ticket = new TicketLotto6of49(-1, GAME_NAME, "", "", "", "", name, boards);
        return ticket;
    }

    protected TicketLotto6of49(long id, String game, String drawing, String term,
                               String ticketNumber, String extra, String name,
                               HashMap<Integer, TicketBoard> boards) {
        super(id, game, drawing, term, ticketNumber, extra, name, boards);
    }

    /**
     * Fixes the game to GAME_NAME and leaves id at -1, so insert accepts the ticket.
     */
    public TicketLotto6of49(String drawing, String term,
                            String ticketNumber, String extra, String name) {
        super(-1, GAME_NAME, drawing, term, ticketNumber, extra, name);
    }

    /**
     * Collects boards by position, term, flags and name until build is called.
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
         * A board added at an existing position replaces the earlier one.
         */
        public Builder addBoardList(List list, int position) {
            TicketBoard board = TicketBoard.fromList(list, position);
            this.boards.put(position, board);
            return this;
        }

        /**
         * Number order follows the set's iteration order.
         */
        public Builder addBoardSet(Set<Integer> set, int position) {
            TicketBoard board = TicketBoard.fromSet(set, position);
            this.boards.put(position, board);
            return this;
        }

        /**
         * The asserts only run with assertions enabled. board 0 must exist and hold at least seven
         * numbers, or building throws.
         */
        public TicketLotto6of49 build() {
            assert boards != null;
            assert ticketName != null;

            // Joins the first seven values of board 0 with no separator: 1,2,3,4,5,6,7 gives
            // "1234567", while a value of 12 adds two characters.
            String tn = "";
            for (int i = 0; i < 7; i++) {
                tn += boards.get(0).getNumberList().get(i).getValue();
            }

            TicketLotto6of49 ticket = new TicketLotto6of49(-1, GAME_NAME, "", term, tn, extra,
                    ticketName, boards);
            return ticket;
        }

        /**
         * Appends the flag only when isSet is true, adding '|' before it once extra is non-empty:
         * SUPER6 then SPIEL77 gives "super6|spiel77". Repeating a flag appends it again.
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
