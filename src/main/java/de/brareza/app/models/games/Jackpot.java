/*
 * Holds jackpot amounts as text, each with a matching flag, and rebuilds them from a stored XML
 * response. fromCursor reads the "XMLResponse" column of the cursor's current row and parses it
 * with the parser the factory selects for the request. It returns the result only if that result
 * is a Jackpot. A null or empty cursor, another result type or a logged parse failure gives null.
 * isJackpotDataAvailible decides from the gk1 text alone whether there is anything to show.
 */
package de.brareza.app.models.games;

import android.database.Cursor;
import android.util.Log;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.L;

public class Jackpot {
    private String day;
    /**
     * The amounts are kept as the text received, not as numbers, so callers compare and display
     * strings.
     */
    private String gk1;
    private String gk2;
    private String gkFull;
    private String s77;
    /**
     * These flags are set separately from the amount strings; nothing in this class ties a flag to
     * whether its amount is present.
     */
    private boolean isGK1;
    private boolean isGK2;
    private boolean isGkFull;
    private boolean isJackpot;
    private boolean isS77;


    public static Jackpot fromCursor(final Cursor cursor, final LottoStorage.SimpleRESTRequestType pRequest) {
        Jackpot jackpot = null;
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            String XMLResponse = cursor.getString(cursor.getColumnIndex("XMLResponse"));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(pRequest);
            L.d("XML content: " + XMLResponse);
            try {
                parser.parseInput(XMLResponse);
                jackpot = (parser.getResults() instanceof Jackpot) ? (Jackpot) parser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException e) {
                L.e("Jackpot Exception: " + Log.getStackTraceString(e));
            }
        }
        return jackpot;
    }


    /**
     * True only for a non-null jackpot whose gk1 is non-null, not "0" and not exactly "no
     * jackpot". The comparison is case-sensitive, so "No Jackpot" counts as available. For
     * example, a gk1 of "0" gives false and "5.000.000" gives true. The other amounts are not
     * checked.
     */
    public static boolean isJackpotDataAvailible(Jackpot pJackpot)
    {
        return pJackpot != null && pJackpot.getGk1() != null && !"0".equals(pJackpot.getGk1()) &&
                !"no jackpot".equals(pJackpot.getGk1());
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getGk1() {
        return gk1;
    }

    public void setGk1(String gk1) {
        this.gk1 = gk1;
    }

    public String getGk2() {
        return gk2;
    }

    public void setGk2(String gk2) {
        this.gk2 = gk2;
    }

    public String getGkFull() {
        return gkFull;
    }

    public String getS77() {
        return s77;
    }

    public boolean isGK1() {
        return isGK1;
    }

    public void setGK1(boolean GK1) {
        isGK1 = GK1;
    }

    public boolean isGK2() {
        return isGK2;
    }

    public void setGK2(boolean GK2) {
        isGK2 = GK2;
    }

    public boolean isGkFull() {
        return isGkFull;
    }

    public void setGkFull(boolean gkFull) {
        isGkFull = gkFull;
    }

    public boolean isJackpot() {
        return isJackpot;
    }

    public void setJackpot(boolean jackpot) {
        isJackpot = jackpot;
    }

    public boolean isS77() {
        return isS77;
    }

    public void setS77(boolean isS77) {
        this.isS77 = isS77;
    }

    /**
     * setGkFull and setS77 are overloaded: the String versions set the amount text and the boolean
     * versions set the flag.
     */
    public void setGkFull(String gkFull) {
        this.gkFull = gkFull;
    }

    public void setS77(String s77) {
        this.s77 = s77;
    }
}
