/*
 * Holds one lottery draw: its id, product, draw date, weekday text and cut-off date. It can be
 * rebuilt from a stored XML response. fromCursor takes the response text from the "XMLResponse"
 * column of the cursor's current row and parses it with the parser the factory picks for the
 * request. It returns the result only if that result is a DrawInfo. The date getters pass stored
 * dates through a device time-zone helper, while the setters store them as given.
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

import java.util.Date;

public class DrawInfo {

    protected long id;
    protected Product product;
    protected Date drawDate;
    protected String day;
    protected Date cutOffDate;

    public static DrawInfo fromCursor(final Cursor cursor, final LottoStorage.SimpleRESTRequestType pRequest) {
        DrawInfo drawInfo = null;

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            String XMLResponse = cursor.getString(cursor.getColumnIndex("XMLResponse"));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(pRequest);
            L.d("XML content: " + XMLResponse);
            try {
                parser.parseInput(XMLResponse);
                // Because instanceof also accepts subclasses, a parser that yields a
                // ClosedDrawInfo or a NextDraw is returned here too; any other result type gives
                // null.
                drawInfo = (parser.getResults() instanceof DrawInfo) ? (DrawInfo) parser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException e) {
                L.e("DrawInfo Exception: " + Log.getStackTraceString(e));
            }
        }
        return drawInfo;
    }

    public DrawInfo(long id, Product product, Date drawDate, String day, Date cutOffDate) {
        this.id = id;
        this.product = product;
        this.drawDate = drawDate;
        this.day = day;
        this.cutOffDate = cutOffDate;
    }

    /**
     * Gives a parser-built object the product NONE until a setter replaces it.
     */
    public DrawInfo() {
        product = Product.NONE;
    }

    public Date getCutOffDate() {
        // A null cut-off date stays null instead of reaching the time-zone helper; getDrawDate
        // below follows the same rule.
        return cutOffDate == null ? null : Utils.getDateWithDeviceTimeZone(cutOffDate);
    }

    public void setCutOffDate(Date cutOffDate) {
        this.cutOffDate = cutOffDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Date getDrawDate() {
        return drawDate == null ? null : Utils.getDateWithDeviceTimeZone(drawDate);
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

    private static final String FORMAT = "id: %d, product %s, drawDate: %s, day: %s, cutOff: %s";

    @Override
    public String toString() {
        return String.format(FORMAT, id, product.name(), drawDate.toString(), day, cutOffDate);
    }
}
