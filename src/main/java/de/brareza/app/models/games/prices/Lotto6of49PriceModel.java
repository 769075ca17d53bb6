/*
 * Holds ten price tables from a cached JSON response: the GLS table plus LOTTO_6_AUS_49, SPIEL_77
 * and SUPER_6 tables, each in COMBINATION, SA and WE variants. fromCursor pulls the JSON text from
 * the cursor, lets the parser chosen by the request type build the result, and returns it only
 * when it has this class's type. Parse failures of the caught kinds are logged and yield null.
 * Each field pairs with a getter and setter that pass the map reference through unchanged.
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

public class Lotto6of49PriceModel {

    /**
     * Gson's SerializedName binds each field to the exact JSON key given. If Gson builds the
     * object and a key is absent from the response, its field stays null, so any getter may return
     * null.
     */
    @SerializedName("GLS")
    private Map<String, HashMap<String, Double>> gls;
    /**
     * Each value maps a string key to an inner map from string to Double; this class attaches no
     * meaning to either key level and just stores the nesting as parsed.
     */
    @SerializedName("LOTTO_6_AUS_49_COMBINATION")
    private Map<String, HashMap<String, Double>> lotto6aus49combination;
    @SerializedName("LOTTO_6_AUS_49_SA")
    private Map<String, HashMap<String, Double>> lotto6aus49sa;
    @SerializedName("LOTTO_6_AUS_49_WE")
    private Map<String, HashMap<String, Double>> lotto6aus49we;
    @SerializedName("SPIEL_77_COMBINATION")
    private Map<String, HashMap<String, Double>> spiel77combination;
    @SerializedName("SPIEL_77_SA")
    private Map<String, HashMap<String, Double>> spiel77sa;
    @SerializedName("SPIEL_77_WE")
    private Map<String, HashMap<String, Double>> spiel77we;
    @SerializedName("SUPER_6_COMBINATION")
    private Map<String, HashMap<String, Double>> super6combination;
    @SerializedName("SUPER_6_SA")
    private Map<String, HashMap<String, Double>> super6sa;
    @SerializedName("SUPER_6_WE")
    private Map<String, HashMap<String, Double>> super6we;

    /**
     * Create a model from a given Cursor
     * @param c A cursor containing the JSON response
     * @param requestType The requestType used to choose the parser for the JSON string
     * @return The created object - may be null
     */
    public static Lotto6of49PriceModel fromCursor(Cursor c, LottoStorage.SimpleRESTRequestType requestType) {
        Lotto6of49PriceModel model = null;
        if (c != null && (c.getCount() != 0)) {
            // getPosition returns -1 before the first move, so only a fresh cursor is advanced. A
            // cursor the caller already moved is read where it stands, and an empty cursor never
            // gets here because of the count check.
            if (c.getPosition() == -1) {
                c.moveToFirst();
            }
            String jsonResponse = c.getString(c.getColumnIndex("JSONResponse"));

            // The parser instance comes from a shared factory singleton, and parseInput runs
            // before getResults because the result is read back from the same parser afterwards.
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(requestType);
            // The whole JSON text goes to the debug log before parsing, so a large response
            // produces a large log entry.
            L.d("JSON content: " + jsonResponse);
            try {
                parser.parseInput(jsonResponse);
                if (parser.getResults() instanceof Lotto6of49PriceModel) {
                    model = (Lotto6of49PriceModel) parser.getResults();
                } else {
                    model = null;
                }
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException e) {
                L.e("Lotto6of49PriceModel Lotto24ParserException: " + Log.getStackTraceString(e));
            }
        }
        return model;
    }

    public Map<String, HashMap<String, Double>> getGls() {
        return gls;
    }

    public void setGls(Map<String, HashMap<String, Double>> gls) {
        this.gls = gls;
    }

    public Map<String, HashMap<String, Double>> getLotto6aus49combination() {
        return lotto6aus49combination;
    }

    public void setLotto6aus49combination(Map<String, HashMap<String, Double>> lotto6aus49combination) {
        this.lotto6aus49combination = lotto6aus49combination;
    }

    public Map<String, HashMap<String, Double>> getLotto6aus49sa() {
        return lotto6aus49sa;
    }

    public void setLotto6aus49sa(Map<String, HashMap<String, Double>> lotto6aus49sa) {
        this.lotto6aus49sa = lotto6aus49sa;
    }

    public Map<String, HashMap<String, Double>> getLotto6aus49we() {
        return lotto6aus49we;
    }

    public void setLotto6aus49we(Map<String, HashMap<String, Double>> lotto6aus49we) {
        this.lotto6aus49we = lotto6aus49we;
    }

    public Map<String, HashMap<String, Double>> getSpiel77combination() {
        return spiel77combination;
    }

    public void setSpiel77combination(Map<String, HashMap<String, Double>> spiel77combination) {
        this.spiel77combination = spiel77combination;
    }

    public Map<String, HashMap<String, Double>> getSpiel77sa() {
        return spiel77sa;
    }

    public void setSpiel77sa(Map<String, HashMap<String, Double>> spiel77sa) {
        this.spiel77sa = spiel77sa;
    }

    public Map<String, HashMap<String, Double>> getSpiel77we() {
        return spiel77we;
    }

    public void setSpiel77we(Map<String, HashMap<String, Double>> spiel77we) {
        this.spiel77we = spiel77we;
    }

    public Map<String, HashMap<String, Double>> getSuper6combination() {
        return super6combination;
    }

    public void setSuper6combination(Map<String, HashMap<String, Double>> super6combination) {
        this.super6combination = super6combination;
    }

    public Map<String, HashMap<String, Double>> getSuper6sa() {
        return super6sa;
    }

    public void setSuper6sa(Map<String, HashMap<String, Double>> super6sa) {
        this.super6sa = super6sa;
    }

    public Map<String, HashMap<String, Double>> getSuper6we() {
        return super6we;
    }

    public void setSuper6we(Map<String, HashMap<String, Double>> super6we) {
        this.super6we = super6we;
    }
}
