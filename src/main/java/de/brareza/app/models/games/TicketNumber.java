package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.RandomProvider;

import java.util.ArrayList;

/**
 * Holds information of a LottoNumber.
 */
public class TicketNumber {
    private long id = -1L;
    private long boardId = -1L;
    private int subboard;
    private int value;
    private String extra;


    /**
     * Create a LottoNumber with full data.
     * @param id Database id.
     * @param boardId Database id of the associated board.
     * @param subboard The subboard of this number.
     * @param value The value of this number.
     * @param extra Flags for extra options.
     */
    public TicketNumber(long id, long boardId, int subboard, int value, String extra) {
        this.id = id;
        this.boardId = boardId;
        this.subboard = subboard;
        this.value = value;
        this.extra = extra;
    }


    /**
     * Create a TicketNumber object containing test data.
     * @return a number object containing test data
     */
    public static TicketNumber mock() {
        int numberValue = 49;
        // Only the first number of the single generated game is kept; 49 stays if no game is
        // returned.
        for (ArrayList<Integer> game : RandomProvider.getInstance().execute(RandomProvider.GenerateMode.LOTTO_6_OF_49, 1)) {
            numberValue = game.get(0);
        }
        return new TicketNumber(-1L, -1L, 1, numberValue, "");
    }

    /**
     * Create a LottoNumber with given value.
     * @param value The value of this number.
     */
    public TicketNumber(int value) {
        // A number built from a value alone has no database ids and sits on subboard 0, so it must
        // get a board id before insert.
        this(-1L, -1L, 0, value, "");
    }

    /**
     * Create a LottoNumber with given value and subboard.
     * @param value The value of this number.
     * @param subboard The subboard this number belongs to.
     */
    public TicketNumber(int value, int subboard) {
        this(-1L, -1L, subboard, value, "");
    }


    /**
     * Get all flags from the extra column.
     * @return A String containing the flags of this number.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Get the subboard this number belongs to.
     * @return The subboard this number belongs to.
     */
    public int getSubboard() {
        return subboard;
    }

    /**
     * Get the value of this number.
     * @return The value of this number.
     */
    public int getValue() {
        return value;
    }

    /**
     * Insert this lotto number into the database.
     * @param resolver A contentResolver.
     */
    public void insert(ContentResolver resolver) {
        // An id other than -1 means the number came from the database or was already inserted, so
        // inserting again would duplicate the row.
        if (id != -1) {
            throw new IllegalStateException("Number is already saved.");
        } else {
            ContentValues values = new ContentValues();
            values.put("board_id", boardId);
            values.put("subboard", subboard);
            values.put("value", value);
            values.put("extra", extra);
            Uri result = resolver.insert(LottoStorage.Numbers.CONTENT_URI, values);
            // When the provider returns no Uri the id stays -1, so a later insert call is allowed
            // again.
            if (result != null) {
                // Relies on the returned Uri ending with the numeric row id; a non-numeric segment
                // throws NumberFormatException.
                id = Long.valueOf(result.getLastPathSegment());
            }
        }
    }

    /**
     * Set the database id of the associated board.
     * @param boardId The database id of the board.
     */
    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }
}
