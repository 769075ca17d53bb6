/*
 * Represents a Jackpot ticket, where each board holds numbers and stars together. Builder takes a
 * set of numbers and a set of stars for each position, plus an explicit ticket number. fromCursor
 * rebuilds a ticket from joined rows that carry one number each, reading each row's subboard so
 * the numbers and stars stay apart. insert writes the ticket row, stores the returned id, and then
 * calls insertBoards.
 */
package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.brareza.app.provider.LottoStorage;

import java.util.HashMap;
import java.util.Set;

/**
 * This class represents simple ticket for JACKPOT game.
 * <p/>
 * A ticket consists of up to 8 boards. <br/>
 * A board keeps its numbers in subboard 0 and its stars in subboard 1.
 */
public class TicketJackpot extends Ticket {

    /**
     * Written to the game column and checked against the first cursor row.
     */
    public static final String GAME_NAME = "JACKPOT";

    public static final String BOARD1_0 = "board1_0";
    public static final String BOARD2_0 = "board2_0";
    public static final String BOARD3_0 = "board3_0";
    public static final String BOARD4_0 = "board4_0";
    public static final String BOARD5_0 = "board5_0";
    public static final String BOARD6_0 = "board6_0";
    public static final String BOARD7_0 = "board7_0";
    public static final String BOARD8_0 = "board8_0";

    public static final String BOARD1_1 = "board1_1";
    public static final String BOARD2_1 = "board2_1";
    public static final String BOARD3_1 = "board3_1";
    public static final String BOARD4_1 = "board4_1";
    public static final String BOARD5_1 = "board5_1";
    public static final String BOARD6_1 = "board6_1";
    public static final String BOARD7_1 = "board7_1";
    public static final String BOARD8_1 = "board8_1";

    /**
     * Entry i here and entry i of BOARD_STAR_KEYS name the number and star keys of the same board
     * i+1, so the two arrays pair by index.
     */
    public static final String[] BOARD_KEYS = {BOARD1_0, BOARD2_0, BOARD3_0, BOARD4_0, BOARD5_0, BOARD6_0, BOARD7_0, BOARD8_0};
    public static final String[] BOARD_STAR_KEYS = {BOARD1_1, BOARD2_1, BOARD3_1, BOARD4_1, BOARD5_1, BOARD6_1, BOARD7_1, BOARD8_1};

    public static final String TICKET_NUMBER = "ticket_number";

    /**
     * Returns null for a null or empty cursor. Rewinding to -1 makes the loop start at the first
     * row, and a first row of another game throws ClassCastException.
     */
    public static TicketJackpot fromCursor(Cursor cursor) {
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

            // Ticket columns are read only from the first row; later rows contribute only board
            // and number data.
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
                // The board's ticket id comes from the current row's _id, the same column the
                // ticket id comes from, so every row must carry the same _id.
                TicketBoard board = new TicketBoard(cursor.getLong(cursor.getColumnIndex("board_id")),
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        boardPos,
                        cursor.getString(cursor.getColumnIndex("boardExtra")));
                boards.put(boardPos, board);
            }

            TicketBoard board = boards.get(boardPos);

            long numberId = cursor.getLong(cursor.getColumnIndex("number_id"));
            // Subboard comes from the row, so one board keeps its numbers on 0 and its stars on 1,
            // as TicketBoard.fromSets wrote them.
            int subboard = cursor.getInt(cursor.getColumnIndex("subboard"));
            int value = cursor.getInt(cursor.getColumnIndex("value"));
            String numberExtra = cursor.getString(cursor.getColumnIndex("numberExtra"));

            TicketNumber number = new TicketNumber(numberId, board.getId(), subboard, value, numberExtra);
            board.getNumberList().add(number);
        }

        // Boards are attached after construction because the private constructor takes no board
        // map.
        TicketJackpot ticketJack = new TicketJackpot(id, GAME_NAME, drawing, term, ticketNumber, extra, name);
        ticketJack.setBoardsMap(boards);
        return ticketJack;
    }

    /**
     * Builds one mock board under key 3, its own position, with empty drawing, term, ticket number
     * and extra.
     */
    public static TicketJackpot mock(String name) {
        TicketBoard board = TicketBoard.mock();
        HashMap<Integer, TicketBoard> boards = new HashMap<Integer, TicketBoard>();
        boards.put(3, board);
        TicketJackpot ticket = new TicketJackpot(-1, GAME_NAME, "", "", "", "", name);
        ticket.setBoardsMap(boards);
        return ticket;
    }

    /**
     * Private, so instances come only from fromCursor, mock and Builder.
     */
    private TicketJackpot(long id, String game, String drawing, String term,
                          String ticketNumber, String extra, String name) {
        super(id, game, drawing, term, ticketNumber, extra, name);
    }

    /**
     * Throws if the ticket is already saved. If the provider returns null, id stays -1 when
     * insertBoards runs.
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


    public static class Builder {

        private String ticketNumber;
        private HashMap<Integer, TicketBoard> boards;
        private String ticketName;

        public Builder() {
            boards = new HashMap<Integer, TicketBoard>();
        }

        /**
         * Numbers go on subboard 0 and stars on subboard 1. For example {5, 12} and {2} give three
         * numbers, and a board already at this position is replaced.
         */
        public Builder addBoardSets(Set<Integer> setNumbers, Set<Integer> setStars, int position) {
            TicketBoard board = TicketBoard.fromSets(setNumbers, 0, setStars, 1, position);
            boards.put(position, board);
            return this;
        }

        /**
         * The asserts only run with assertions enabled. Without them, a null name or ticket number
         * passes into the ticket, and drawing, term and extra are always empty.
         */
        public TicketJackpot build() {
            assert boards != null;
            assert ticketName != null;
            assert ticketNumber != null;

            TicketJackpot ticket = new TicketJackpot(-1, GAME_NAME, "", "", ticketNumber, "", ticketName);
            ticket.setBoardsMap(boards);

            return ticket;
        }

        public Builder setTicketName(String name) {
            this.ticketName = name;
            return this;
        }

        public Builder setTicketNumber(String ticketNumber) {
            this.ticketNumber = ticketNumber;
            return this;
        }
    }

}
