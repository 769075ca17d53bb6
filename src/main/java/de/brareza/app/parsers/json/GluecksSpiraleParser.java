/*
 * Maps a JSON string with Gson onto a GluecksSpiralePriceModel, held until getResults reads it.
 */
package de.brareza.app.parsers.json;

import com.google.gson.Gson;

import de.brareza.app.models.games.prices.GluecksSpiralePriceModel;
import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;

public class GluecksSpiraleParser implements Lotto24Parser {
    public static final String TAG = GluecksSpiraleParser.class.getSimpleName();
    private GluecksSpiralePriceModel model;
    final Gson parser = new Gson();

    @Override
    public Object getResults() {
        return model;
    }

    @Override
    public void parseInput(String input) throws Lotto24ParserException {
        // Nothing is caught here, so Gson's unchecked parse exceptions reach the caller and the
        // model keeps its earlier value.
        model = parser.fromJson(input, GluecksSpiralePriceModel.class);
    }
}
