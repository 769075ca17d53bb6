/*
 * Holds one EuroJackpot price table read from a cached JSON response. fromCursor takes the JSON
 * text from the cursor's JSONResponse column and hands it to the parser that the parser factory
 * picks for the request type. It keeps the result only when it is an instance of this class. The
 * single map field is bound to its JSON key by a Gson annotation and exposed through a getter and
 * setter.
 */
package de.brareza.app.models.games.prices;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.L;

import java.util.HashMap;
import java.util.Map;

public class EuroJackpotPriceModel {

    @SerializedName("EJP_FR")
    private Map<String, HashMap<String, Double>> ejpFr;

    /**
     * Create a model from a given Cursor
     * @param c A cursor containing the JSON response
     * @param requestType The requestType used to choose the parser for the JSON string
     * @return The created object - may be null
     */
    public static EuroJackpotPriceModel fromCursor(Cursor c, LottoStorage.SimpleRESTRequestType requestType) {
        EuroJackpotPriceModel model = null;
        // A null or empty cursor skips parsing entirely and the method returns null.
        if (c != null && (c.getCount() != 0)) {
            if (c.getPosition() == -1) {
                c.moveToFirst();
            }
            String jsonResponse = c.getString(c.getColumnIndex("JSONResponse"));

            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(requestType);
            L.d("JSON content: " + jsonResponse);
            try {
                parser.parseInput(jsonResponse);
                if (parser.getResults() instanceof EuroJackpotPriceModel) {
                    model = (EuroJackpotPriceModel) parser.getResults();
                } else {
                    model = null;
                }
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException e) {
                // Only these three exception types are caught; each is logged with its stack trace
                // and leaves the model null, while any other exception propagates to the caller.
                L.e("EuroJackpotPriceModel Lotto24ParserException: " + Log.getStackTraceString(e));
            }
        }
        return model;
    }

    public Map<String, HashMap<String, Double>> getEjpFr() {
        return ejpFr;
    }

    public void setEjpFr(Map<String, HashMap<String, Double>> ejpFr) {
        this.ejpFr = ejpFr;
    }
}
