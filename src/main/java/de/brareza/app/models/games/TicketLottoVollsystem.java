package de.brareza.app.models.games;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds information of a LottoVollsystem.
 */
public class TicketLottoVollsystem extends TicketLotto {

    public static final String GAME_NAME = "LOTTO_VOLLSYSTEM";

    public static final String BOARD1_TYPE = "board1_type";
    public static final String BOARD2_TYPE = "board2_type";
    public static final String BOARD3_TYPE = "board3_type";

    /**
     * Create a TicketLottoVollsystem object from a Cursor.
     * @param data Cursor containing LOTTO_VOLLSYSTEM ticket data.
     * @return A TicketLottoVollsystem filled with data. Or null if the cursor is empty or null.
     */
    public static TicketLottoVollsystem fromCursor(Cursor data) {
        TicketLottoVollsystem result = null;
        // A null or empty cursor returns null instead of throwing.
        if (data != null && data.getCount() != 0) {
            long id = -1L;
            String drawing = null;
            String term = null;
            String ticketNumber = null;
            String extras = null;
            String ticketName = null;
            HashMap<Integer, TicketBoard> boards = new HashMap<>();

            // Each row is one number joined with its board and ticket, so a board spans several
            // rows and is created only on its first row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                if (data.isFirst()) {
                    // Only the first row is checked for the game column; later rows are assumed to
                    // belong to the same ticket.
                    if (!GAME_NAME.contentEquals(data.getString(data.getColumnIndex("game")))) {
                        throw new ClassCastException("Cursor does not contains " + GAME_NAME + " data.");
                    }
                    // Ticket-level fields are read once from the first row, since every joined row
                    // repeats them.
                    id = data.getLong(data.getColumnIndex("_id"));
                    drawing = data.getString(data.getColumnIndex("drawing"));
                    term = data.getString(data.getColumnIndex("term"));
                    ticketNumber = data.getString(data.getColumnIndex("ticketNumber"));
                    extras = data.getString(data.getColumnIndex("extra"));
                    ticketName = data.getString(data.getColumnIndex("name"));
                }
                // Boards are keyed by position, so rows with the same position but a different
                // board_id still merge into the first board seen.
                int boardPosition = data.getInt(data.getColumnIndex("boardPosition"));
                if (!boards.containsKey(boardPosition)) {
                    TicketBoard newBoard = new TicketBoard(data.getLong(data.getColumnIndex("board_id"))
                            , data.getLong(data.getColumnIndex("_id"))
                            , boardPosition
                            , data.getString(data.getColumnIndex("boardExtra"))
                    );
                    boards.put(boardPosition, newBoard);
                }
                // Non-null here because the board for this position was put into the map just
                // above if it was missing.
                TicketBoard currentBoard = boards.get(boardPosition);

                TicketNumber newNumber = new TicketNumber(
                        data.getLong(data.getColumnIndex("number_id"))
                        , currentBoard.getId()
                        , data.getInt(data.getColumnIndex("subboard"))
                        , data.getInt(data.getColumnIndex("value"))
                        , data.getString(data.getColumnIndex("numberExtra"))
                );
                currentBoard.getNumberList().add(newNumber);
            }

            // The cursor is read from its first row, so the ticket fields come from that row.
            result = new TicketLottoVollsystem(id, GAME_NAME, drawing, term, ticketNumber, extras, ticketName, boards);
        }
        return result;
    }

    /**
     * Create a TicketLottoVollsystem object containing test data.
     * @return a ticket object containing test data
     */
    public static TicketLottoVollsystem mock() {
        return mock("Mock data");
    }

    /**
     * Create a TicketLottoVollsystem object containing test data with the given name.
     * @param ticketName The name of the ticket.
     * @return a ticket object containing test data
     */
    public static TicketLottoVollsystem mock(String ticketName) {
        TicketBoard ticketBoard = TicketBoard.mock();
        HashMap<Integer, TicketBoard> boards = new HashMap<>();
        // The mock board is stored under position 3, not 0, so build-style code reading board 0
        // would find nothing.
        boards.put(3, ticketBoard);
        return new TicketLottoVollsystem(-1L, GAME_NAME, "", "", "", "", ticketName, boards);
    }

    /**
     * A single ticket with all relevant information.
     *
     * @param id belonging id
     * @param game The game identifier.
     * @param drawing The drawing of this bet.
     * @param term The term of this bet.
     * @param ticketNumber The number of the ticket
     * @param extras Flags for extra options
     * @param name The name of the ticket.
     * @param boards The boards of the ticket.
     */
    protected TicketLottoVollsystem(long id, String game, String drawing, String term, String ticketNumber, String extras, String name, HashMap<Integer, TicketBoard> boards) {
        super(id, game, drawing, term, ticketNumber, extras, name, boards);
    }

    /**
     * Builder for {@link TicketLottoVollsystem}.
     */
    public static class Builder {
        private String term = "";
        private String ticketName;
        private String extra = "";
        private HashMap<Integer, TicketBoard> boards = new HashMap<>();

        /**
         * Fills a board with the given selectedNumberList and adds it to the boards.
         * @param selectedNumberList A list containing all numbers that should be part of the board.
         * @param board The board-index to add the board.
         * @return an updated {@link Builder} instance.
         */
        public Builder addBoardList(List selectedNumberList, int board) {
            TicketBoard newBoard = TicketBoard.fromList(selectedNumberList, board);
            // Adding a board with an index already used replaces the earlier board.
            boards.put(board, newBoard);
            return this;
        }

        /**
         * Fills a board from the given selectedNumberSet and adds it to the boards.
         * @param selectedNumberSet A set containing all numbers that should be part of the board.
         * @param board The board index to add the board.
         * @param boardType The system type of this board.
         * @return an updated {@link Builder} instance.
         */
        public Builder addBoardSet(Set<Integer> selectedNumberSet, int board, String boardType) {
            TicketBoard newBoard = TicketBoard.fromSet(selectedNumberSet, board, boardType);
            boards.put(board, newBoard);
            return this;
        }

        /**
         * Create a {@link TicketLottoVollsystem} instance based on the given data.
         * The ticket number is built from the first seven numbers of board 0.
         * @return a valid bet
         */
        public TicketLottoVollsystem build() {
            // Asserts are usually disabled on Android, so these checks do not stop a null name at
            // runtime.
            assert(boards != null);
            assert(ticketName != null);
            String ticketNumberString = "";
            // Board 0 must exist and hold at least seven numbers, or this throws
            // NullPointerException or IndexOutOfBoundsException. The values are concatenated
            // without a separator, so 1,2,3,4,5,6,7 becomes "1234567".
            for(int boardNo = 0; boardNo < 7; boardNo++){
                ticketNumberString += ((TicketNumber) boards.get(0).getNumberList().get(boardNo)).getValue();
            }
            return new TicketLottoVollsystem(-1L, GAME_NAME, "", term, ticketNumberString, extra, ticketName, boards);
        }

        /**
         * Add a flag to the extras field of the bet, separated by "|".
         * @param extra The flag to add.
         * @param enable The flag is only added if true.
         */
        public void setExtraFlag(String extra, boolean enable) {
            // Disabled flags are ignored; nothing is ever removed from the extras.
            if (enable) {
                // The separator is only added between flags, so enabling "A" then "B" gives "A|B"
                // with no leading "|".
                if (!TextUtils.isEmpty(this.extra)) {
                    this.extra += "|";
                }
                this.extra += extra;
            }
        }

        /**
         * Set the term of the ticket.
         * @param months the term
         * @return The builder instance.
         */
        public Builder setTerm(String months) {
            this.term = months;
            return this;
        }

        /**
         * Set the user visible ticket name.
         * @param name the name to use
         * @return an updated {@link Builder} instance.
         */
        public Builder setTicketName(String name) {
            this.ticketName = name;
            return this;
        }

        /**
         * Creates an empty builder.
         */
        public Builder() {

        }
    }
}
