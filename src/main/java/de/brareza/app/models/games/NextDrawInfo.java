/*
 * Groups the upcoming draws of one product and rebuilds that group from a stored XML response.
 * fromCursor reads the "XMLResponse" column of the cursor's current row and parses it with the
 * parser the factory picks for the request. It keeps the result only if that result is a
 * NextDrawInfo. A null or empty cursor, another result type or a logged parse failure gives null.
 */
package de.brareza.app.models.games;

import android.database.Cursor;
import android.util.Log;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;
import java.util.List;

public class NextDrawInfo {

    protected Product product;
    /**
     * Starts as an empty mutable list, so draws can be added without calling a setter first.
     */
    protected List<NextDraw> nextDraws = new ArrayList<>();

    public NextDrawInfo() {
        product = Product.NONE;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to that list show up here.
     */
    public NextDrawInfo(Product product, List<NextDraw> nextDraws) {
        this.product = product;
        this.nextDraws = nextDraws;
    }

    public static NextDrawInfo fromCursor(final Cursor cursor, final LottoStorage.SimpleRESTRequestType pRequest) {
        NextDrawInfo drawInfo = null;

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            String XMLResponse = cursor.getString(cursor.getColumnIndex("XMLResponse"));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(pRequest);
            L.d("XML content: " + XMLResponse);
            try {
                parser.parseInput(XMLResponse);
                // If the parser yields anything other than a NextDrawInfo, such as a single
                // NextDraw, the result is null.
                drawInfo = (parser.getResults() instanceof NextDrawInfo) ?
                        (NextDrawInfo) parser.getResults() :
                        null;
            } catch (Lotto24ParserException | IllegalStateException e) {
                L.e("DrawInfo Exception: " + Log.getStackTraceString(e));
            }
        }
        return drawInfo;
    }

    public List<NextDraw> getNextDraws() {
        return nextDraws;
    }

    public void setNextDraws(List<NextDraw> nextDraws) {
        this.nextDraws = nextDraws;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
