/*
 * Parses a JSON string with Gson into a EuroJackpotPriceModel that getResults then returns, so
 * parseInput has to run first.
 */
package de.brareza.app.parsers.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.brareza.app.models.games.prices.EuroJackpotPriceModel;
import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.utilities.log.L;

public class EuroJackpotParser implements Lotto24Parser {
    public static final String TAG = Lotto6of49Parser.class.getSimpleName();
    private EuroJackpotPriceModel model;
    final Gson parser = new Gson();

    @Override
    public Object getResults() {
        return model;
    }

    @Override
    public void parseInput(String input) throws Lotto24ParserException {
        // Gson syntax and state errors are logged as warnings, not rethrown; the model then keeps
        // its earlier value, which is null on a new instance.
        try {
            model = parser.fromJson(input, EuroJackpotPriceModel.class);
        } catch (JsonSyntaxException ex) {
            L.w(Log.getStackTraceString(ex));
        } catch (IllegalStateException ise) {
            L.w(Log.getStackTraceString(ise));
        }
    }
}
