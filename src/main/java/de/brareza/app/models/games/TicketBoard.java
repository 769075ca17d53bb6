/*
 * Models one board of a ticket: its position, an extra string and a thread-safe list of numbers,
 * which it can save through a ContentResolver. The factory methods build unsaved boards, with id
 * and ticketId set to -1, from lists or sets of integers. The owning ticket sets ticketId and then
 * calls insert. insert writes the board row, reads the new id from the returned URI, and then
 * inserts every number under that id. A board can be inserted once.
 */
package de.brareza.app.models.games;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import de.brareza.app.provider.LottoStorage;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TicketBoard {

    /**
     * Stays -1 until insert reads a row id from the provider; insert throws while it is anything
     * else.
     */
    private long id = -1;
    private long ticketId;
    private int position;
    private String extra;

    private CopyOnWriteArrayList<TicketNumber> numberList;

    public TicketBoard(long id, long ticketId, int position, String extra) {
        this.id = id;
        this.ticketId = ticketId;
        this.position = position;
        this.extra = extra;
        numberList = new CopyOnWriteArrayList<TicketNumber>();
    }

    /**
     * The raw list is cast to List<Integer>, so a non-Integer element throws ClassCastException
     * during iteration; numbers keep the list's order.
     */
    public static TicketBoard fromList(List l, int position) {
        TicketBoard board = new TicketBoard(-1, -1, position, "");
        CopyOnWriteArrayList<TicketNumber> list = board.getNumberList();
        for (Integer value : (List<Integer>) l) {
            list.add(new TicketNumber(value));
        }
        return board;
    }

    /**
     * Number order follows the set's iteration order, so a HashSet and a TreeSet with the same
     * values can give different lists; the system string becomes extra.
     */
    public static TicketBoard fromSet(Set<Integer> set, int position, String system) {
        TicketBoard board = new TicketBoard(-1, -1, position, system);
        CopyOnWriteArrayList<TicketNumber> list = board.getNumberList();
        for (Integer value : set) {
            list.add(new TicketNumber(value));
        }
        return board;
    }

    public static TicketBoard fromSet(Set<Integer> set, int position) {
        TicketBoard board = new TicketBoard(-1, -1, position, "");
        CopyOnWriteArrayList<TicketNumber> list = board.getNumberList();
        for (Integer value : set) {
            list.add(new TicketNumber(value));
        }
        return board;
    }

    /**
     * Numbers from set1 come first, tagged with subboard1, then those from set2 with subboard2;
     * for example {3, 7} on 0 and {1} on 1 give three numbers.
     */
    public static TicketBoard fromSets(Set<Integer> set1, int subboard1, Set<Integer> set2, int subboard2, int position) {
        TicketBoard board = new TicketBoard(-1, -1, position, "");
        CopyOnWriteArrayList<TicketNumber> list = board.getNumberList();
        for (Integer value : set1) {
            list.add(new TicketNumber(value, subboard1));
        }
        for (Integer value : set2) {
            list.add(new TicketNumber(value, subboard2));
        }
        return board;
    }

    public static TicketBoard mock() {
        TicketBoard board = new TicketBoard(-1, -1, 3, LottoSystem.NONE.name());
        for (int i = 0; i < 6; i++) {
            board.getNumberList().add(TicketNumber.mock());
        }
        return board;
    }

    public String getExtra() {
        return extra;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the live list, not a copy; the factories and cursor readers add numbers straight
     * into it.
     */
    public CopyOnWriteArrayList<TicketNumber> getNumberList() {
        return numberList;
    }

    public int getPosition() {
        return position;
    }

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * ticketId must be set before this call, because it is written into the board row as given.
     */
    public void insert(ContentResolver cr) {
        if (id != -1L) throw new IllegalStateException("Board is already saved.");

        ContentValues cv = new ContentValues();
        cv.put("ticket_id", ticketId);
        cv.put("position", position);
        cv.put("extra", extra);
        Uri url = cr.insert(LottoStorage.Boards.CONTENT_URI, cv);
        // If the provider returns null, id stays -1 and the numbers are saved with board id -1; a
        // non-numeric last segment throws NumberFormatException.
        if (url != null) {
            id = Long.valueOf(url.getLastPathSegment());
        }
        insertNumbers(cr);
    }

    /**
     * Each number gets this board's id just before its own insert, so the board row must already
     * be written.
     */
    private void insertNumbers(ContentResolver cr) {
        for (TicketNumber number : this.numberList) {
            number.setBoardId(id);
            number.insert(cr);
        }
    }
}
