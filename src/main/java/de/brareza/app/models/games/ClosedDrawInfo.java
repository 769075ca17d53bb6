/*
 * Extends the basic draw record with the winning numbers and prize quotas of a finished draw, and
 * rebuilds such a record from a stored REST response. fromCursor reads the response text from the
 * cursor's current row and hands it to the parser chosen for the request type. It keeps the parser
 * result only when that result is a ClosedDrawInfo. toString appends both lists to the base draw
 * description.
 */
package de.brareza.app.models.games;

import android.database.Cursor;
import android.util.Log;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.L;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ClosedDrawInfo extends DrawInfo {

    /**
     * Both lists start as the shared empty immutable list, so reading or printing before a setter
     * runs gives no entries rather than null, while adding to them directly would throw
     * UnsupportedOperationException.
     */
    protected List<Number> winningNumbers = Collections.emptyList();
    protected List<Quota> winningQuotas = Collections.emptyList();

    public static ClosedDrawInfo fromCursor(final Cursor cursor, final LottoStorage.SimpleRESTRequestType pRequest) {
        ClosedDrawInfo drawInfo = null;

        if (cursor != null && cursor.getCount() != 0) {
            // Position -1 means the cursor sits before its first row, as it does right after a
            // query; in any other position the current row is read as it stands.
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            // Unlike the sibling model classes, the column is not fixed to "XMLResponse": its name
            // comes from the request's response type, so the request decides which stored response
            // is parsed.
            String XMLResponse = cursor.getString(cursor.getColumnIndex(LottoStorage.SimpleRESTRequestType
                                                                                .getColumnIndexByResponseType(pRequest
                                                                                                                      .getResponseType())));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(pRequest);
            L.d("XML content: " + XMLResponse);
            try {
                parser.parseInput(XMLResponse);
                // A result of any other type gives null, and the catch below logs parse failures
                // and also leaves null, so no parse error reaches the caller.
                drawInfo = (parser.getResults() instanceof ClosedDrawInfo) ?
                        (ClosedDrawInfo) parser.getResults() :
                        null;
            } catch (Lotto24ParserException | IllegalStateException e) {
                L.e("ClosedDrawInfo Exception: " + Log.getStackTraceString(e));
            }
        }
        return drawInfo;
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

    /**
     * Appends ", " after every element, the last one included: a list holding 3 and 17 prints "3,
     * 17, ", and an empty list prints "".
     */
    public String print(List<?> list) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = list.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString()).append(", ");
        }
        return builder.toString();
    }

    private static final String FORMAT = "\n numbers: [%s], quotas: [%s] ";

    @Override
    public String toString() {
        return super.toString() + String.format(FORMAT, print(winningNumbers), print(winningQuotas));
    }
}
