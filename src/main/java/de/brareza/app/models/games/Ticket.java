/*
 * Represents a stored lottery ticket with its boards and keeps its rows in the content provider in
 * step with the object. The id is -1 while the object has no stored row, which exists() reports.
 * delete removes the ticket's number rows board by board, then its board rows, then the ticket
 * row, and marks the object as not stored. insertBoards writes each board under this ticket's id,
 * and updateName changes the stored name and the in-memory name together.
 */
package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import de.brareza.app.provider.LottoStorage;

import java.util.HashMap;
import java.util.Set;

public class Ticket {

    public static final String SEPARATOR = "|";

    /**
     * -1 marks "no stored row"; exists and delete check for it.
     */
    protected long id = -1;
    protected final String game;
    protected final String drawing;
    protected final String term;
    protected final String ticketNumber;
    protected final String extra;
    protected String name;

    protected HashMap<Integer, TicketBoard> boards;

    /**
     * Reads the current row, moving to the first row only if the cursor is still before it. It
     * does not fill the boards map, and it returns null for a null or empty cursor.
     */
    private static Ticket fromCursor(final Cursor cursor) {
        Ticket ticket = null;

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            ticket = new Ticket(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("game")), cursor.getString(cursor.getColumnIndex("drawing")), cursor.getString(cursor.getColumnIndex("term")), cursor.getString(cursor.getColumnIndex("ticketNumber")), cursor.getString(cursor.getColumnIndex("extra")), cursor.getString(cursor.getColumnIndex("name")));
        }
        return ticket;
    }

    protected Ticket(long id, String game, String drawing, String term, String ticketNumber, String extra, String name) {
        this.id = id;
        this.game = game;
        this.drawing = drawing;
        this.term = term;
        this.ticketNumber = ticketNumber;
        this.extra = extra;
        this.name = name;
    }

    public synchronized void delete(ContentResolver cr) {
        if (id != -1) {
            long _id = id;
            // The id is cleared before any row is deleted, so a second call, including one waiting
            // on this synchronized method, finds -1 and does nothing.
            id = -1;
            // Number rows are found through the board ids held in the boards map, so the map must
            // hold every board of the ticket; a board missing from it keeps its number rows.
            Set<Integer> set = boards.keySet();
            for (Integer i : set) {
                TicketBoard board = boards.get(i);
                cr.delete(LottoStorage.Numbers.CONTENT_URI, "board_id=?",
                        new String[]{String.valueOf(board.getId())});
            }
            boards.clear();
            // Board rows and the ticket row are deleted through the saved id, because the field
            // now holds -1.
            cr.delete(LottoStorage.Boards.CONTENT_URI, "ticket_id=?",
                    new String[]{String.valueOf(_id)});
            cr.delete(LottoStorage.Tickets.CONTENT_URI, "_id=?",
                    new String[]{String.valueOf(_id)});
        }
    }

    public boolean exists() {
        return id != -1;
    }

    public HashMap<Integer, TicketBoard> getBoardsMap() {
        return boards;
    }

    public void setBoardsMap(HashMap<Integer, TicketBoard> boards) {
        this.boards = boards;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTerm() {
        return term;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void updateName(ContentResolver cr, String newName) {
        ContentValues cv = new ContentValues();
        // Updates the row matched by the current id; if the id is -1, no row matches and only the
        // in-memory name changes.
        cv.put("name", newName);
        cr.update(LottoStorage.Tickets.CONTENT_URI, cv, "_id=?",
                new String[]{String.valueOf(id)});
        name = newName;
    }

    /**
     * Each board gets this ticket's id before its insert, so the ticket must already have its
     * stored id; otherwise the boards would be linked to -1.
     */
    protected void insertBoards(ContentResolver cr) {
        for (Integer i : boards.keySet()) {
            TicketBoard board = boards.get(i);
            board.setTicketId(id);
            board.insert(cr);
        }
    }

}
