/*
 * Holds the GLS, SPIEL_77_SA and SUPER_6_SA price tables read from a cached JSON response.
 * fromCursor reads the JSONResponse column of the cursor's current row, parses it with the parser
 * chosen for the request type, and returns the parser's result only if it is an instance of this
 * class. The three map fields are bound to JSON keys through Gson annotations and exposed by plain
 * getters and setters that share the stored reference.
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

public class GluecksSpiralePriceModel {

    @SerializedName("GLS")
    private Map<String, HashMap<String, Double>> gls;
    @SerializedName("SPIEL_77_SA")
    private Map<String, HashMap<String, Double>> spielSiebenSieben;
    @SerializedName("SUPER_6_SA")
    private Map<String, HashMap<String, Double>> superSix;

    /**
     * Create a model from a given Cursor
     * @param c A cursor containing the JSON response
     * @param requestType The requestType used to choose the parser for the JSON string
     * @return The created object - may be null
     */
    public static GluecksSpiralePriceModel fromCursor(Cursor c, LottoStorage.SimpleRESTRequestType requestType) {
        GluecksSpiralePriceModel model = null;
        if (c != null && (c.getCount() != 0)) {
            // A cursor still before its first row is moved to row 0; one already positioned is
            // read at its current row, so the caller decides which row is used.
            if (c.getPosition() == -1) {
                c.moveToFirst();
            }
            String jsonResponse = c.getString(c.getColumnIndex("JSONResponse"));

            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(requestType);
            L.d("JSON content: " + jsonResponse);
            try {
                parser.parseInput(jsonResponse);
                // If the parser yields null or a result of another type, the model stays null
                // instead of failing with a cast error.
                if (parser.getResults() instanceof GluecksSpiralePriceModel) {
                    model = (GluecksSpiralePriceModel) parser.getResults();
                } else {
                    model = null;
                }
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException e) {
                L.e("GluecksSpiralePriceModel Exception: " + Log.getStackTraceString(e));
            }
        }
        return model;
    }

    /**
     * Returns the stored map itself, so changes the caller makes are seen by this model.
     */
    public Map<String, HashMap<String, Double>> getGls() {
        return gls;
    }

    public void setGls(Map<String, HashMap<String, Double>> gls) {
        this.gls = gls;
    }

    public Map<String, HashMap<String, Double>> getSpielSiebenSieben() {
        return spielSiebenSieben;
    }

    public void setSpielSiebenSieben(Map<String, HashMap<String, Double>> spielSiebenSieben) {
        this.spielSiebenSieben = spielSiebenSieben;
    }

    public Map<String, HashMap<String, Double>> getSuperSix() {
        return superSix;
    }

    public void setSuperSix(Map<String, HashMap<String, Double>> superSix) {
        this.superSix = superSix;
    }
}
