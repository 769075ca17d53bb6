/*
 * Holds one game result without a cut-off date: id, product, draw date, weekday text, and the
 * winning numbers and quotas. fromCursor follows the same path as the other model classes. It
 * reads the "XMLResponse" column of the current row and parses it with the parser the factory
 * picks for the request. Unlike those classes, it can let a parse failure reach the caller. The
 * winning lists start empty and are replaced through their setters.
 */
package de.brareza.app.models.games;

import android.database.Cursor;
import android.util.Log;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GameInfo {

    protected long id;
    protected Product product;
    protected Date drawDate;
    protected String day;

    protected List<Number> winningNumbers = Collections.emptyList();
    protected List<Quota> winningQuotas = Collections.emptyList();

    /**
     * Returns null for a null or empty cursor, for a parser result that is not a GameInfo, and for
     * logged parse failures; it throws only in the case checked in the catch block.
     */
    public static GameInfo fromCursor(final Cursor cursor, final LottoStorage.SimpleRESTRequestType pRequest)
            throws Lotto24ParserException {
        GameInfo gameInfo = null;

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            String XMLResponse = cursor.getString(cursor.getColumnIndex("XMLResponse"));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(pRequest);
            L.d("XML content: " + XMLResponse);
            try {
                parser.parseInput(XMLResponse);
                gameInfo = (parser.getResults() instanceof GameInfo) ? (GameInfo) parser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException e) {
                if (e.getCause() != null && e.getCause().getMessage().contains("line 1")) {
                    throw e;
                }
                L.e("GameInfo Exception: " + Log.getStackTraceString(e));
            }
        }
        return gameInfo;
    }

    public GameInfo(long id, Product product, Date drawDate, String day) {
        this.id = id;
        this.product = product;
        this.drawDate = drawDate;
        this.day = day;
    }

    /**
     * Gives a parser-built object the product NONE until a setter replaces it.
     */
    public GameInfo() {
        product = Product.NONE;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Date getDrawDate() {
        return Utils.getDateWithDeviceTimeZone(drawDate);
    }

    public void setDrawDate(Date drawDate) {
        this.drawDate = drawDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<Number> getWinningNumbers() {
        return winningNumbers;
    }

    public void setWinningNumbers(List<Number> winningNumbers) {
        this.winningNumbers = winningNumbers;
    }

    public List<Quota> getWinningQuotas() {
        return winningQuotas;
    }

    public void setWinningQuotas(List<Quota> winningQuotas) {
        this.winningQuotas = winningQuotas;
    }

    private static final String FORMAT = "id: %d, product %s, drawDate: %s, day: %s";

    @Override
    public String toString() {
        return String.format(FORMAT, id, product.name(), drawDate.toString(), day);
    }
}
