/*
 * Holds the thirteen price tables that a cached JSON response supplies under the keys
 * LOTTO_SYSTEM_*, DURATION_FEES_*, SPIEL_77_*, SUPER_6_* and GLS. fromCursor reads the JSON text
 * from the JSONResponse column and lets the parser picked for the given request type deserialize
 * it. It returns the result only when it is an instance of this class, otherwise null. The class
 * also publishes ten constant key strings for callers, and its getters and setters hand the stored
 * map references in and out without copying.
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

public class LottoTeilSystemPriceModel {

    /**
     * Gson's SerializedName ties each field to the literal JSON key above it, so renaming the Java
     * field is harmless but changing the annotation string breaks the binding. Every field maps
     * string keys to inner maps from string to Double, kept exactly as the parser produced them.
     */
    @SerializedName("DURATION_FEES_COMBINATION")
    private Map<String, HashMap<String, Double>> durationFeesCombination;
    @SerializedName("DURATION_FEES_SA")
    private Map<String, HashMap<String, Double>> durationFeesSa;
    @SerializedName("DURATION_FEES_WE")
    private Map<String, HashMap<String, Double>> durationFeesWe;
    @SerializedName("GLS")
    private Map<String, HashMap<String, Double>> gls;
    @SerializedName("LOTTO_SYSTEM_COMBINATION")
    private Map<String, HashMap<String, Double>> lottoSystemCombination;
    @SerializedName("LOTTO_SYSTEM_SA")
    private Map<String, HashMap<String, Double>> lottoSystemSa;
    @SerializedName("LOTTO_SYSTEM_WE")
    private Map<String, HashMap<String, Double>> lottoSystemWe;
    @SerializedName("SPIEL_77_COMBINATION")
    private Map<String, HashMap<String, Double>> spielSiebenSiebenCombination;
    @SerializedName("SPIEL_77_SA")
    private Map<String, HashMap<String, Double>> spielSiebenSiebenSa;
    @SerializedName("SPIEL_77_WE")
    private Map<String, HashMap<String, Double>> spielSiebenSiebenWe;
    @SerializedName("SUPER_6_COMBINATION")
    private Map<String, HashMap<String, Double>> superSixCombination;
    @SerializedName("SUPER_6_SA")
    private Map<String, HashMap<String, Double>> superSixSa;
    @SerializedName("SUPER_6_WE")
    private Map<String, HashMap<String, Double>> superSixWe;

    /**
     * These static final String values are compile-time constants, so other classes that use them
     * get the literal copied into their own code. Changing a value here only takes effect there
     * after those classes are recompiled.
     */
    public static final String KEY_1 = "1";
    /**
     * The keys are exact strings, slash included; since string map keys compare by equals, a
     * lookup must match the text character for character.
     */
    public static final String KEY_9_12  = "9/12";
    public static final String KEY_10_15 = "10/15";
    public static final String KEY_10_30  = "10/30";
    public static final String KEY_11_66 = "11/66";
    public static final String KEY_12_22 = "12/22";
    public static final String KEY_12_132 = "12/132";
    public static final String KEY_16_112  = "16/112";
    public static final String KEY_22_77 = "22/77";
    public static final String KEY_26_130 = "26/130";

    /**
     * Create a model from a given Cursor
     * @param c A cursor containing the JSON response
     * @param requestType The requestType used to choose the parser for the JSON string
     * @return The created object - may be null
     */
    public static LottoTeilSystemPriceModel fromCursor(Cursor c, LottoStorage.SimpleRESTRequestType requestType) {
        LottoTeilSystemPriceModel model = null;
        // Null or empty cursors skip all parsing and the method returns null.
        if (c != null && (c.getCount() != 0)) {
            if (c.getPosition() == -1) {
                // Only a cursor still before its first row is advanced; a cursor already
                // positioned is read at its current row.
                c.moveToFirst();
            }
            String jsonResponse = c.getString(c.getColumnIndex("JSONResponse"));

            // The request type decides which parser the factory returns. A type whose parser
            // builds some other model class makes this method return null through the instanceof
            // check below.
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(requestType);
            L.d("JSON content: " + jsonResponse);
            try {
                parser.parseInput(jsonResponse);
                if (parser.getResults() instanceof LottoTeilSystemPriceModel) {
                    model = (LottoTeilSystemPriceModel) parser.getResults();
                } else {
                    model = null;
                }
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException e) {
                // Only parser, illegal-state and JSON syntax exceptions are caught; each is logged
                // with its stack trace and the method returns null, while other runtime exceptions
                // reach the caller.
                L.e("LottoTeilSystemPriceModel Exception: " + Log.getStackTraceString(e));
            }
        }
        return model;
    }

    /**
     * Returns the stored map without copying, so changes the caller makes are visible through this
     * model.
     */
    public Map<String, HashMap<String, Double>> getDurationFeesCombination() {
        return durationFeesCombination;
    }

    /**
     * Replaces the stored reference; passing null clears this table.
     */
    public void setDurationFeesCombination(Map<String, HashMap<String, Double>> durationFeesCombination) {
        this.durationFeesCombination = durationFeesCombination;
    }

    public Map<String, HashMap<String, Double>> getDurationFeesSa() {
        return durationFeesSa;
    }

    public void setDurationFeesSa(Map<String, HashMap<String, Double>> durationFeesSa) {
        this.durationFeesSa = durationFeesSa;
    }

    public Map<String, HashMap<String, Double>> getDurationFeesWe() {
        return durationFeesWe;
    }

    public void setDurationFeesWe(Map<String, HashMap<String, Double>> durationFeesWe) {
        this.durationFeesWe = durationFeesWe;
    }

    public Map<String, HashMap<String, Double>> getGls() {
        return gls;
    }

    public void setGls(Map<String, HashMap<String, Double>> gls) {
        this.gls = gls;
    }

    public Map<String, HashMap<String, Double>> getLottoSystemCombination() {
        return lottoSystemCombination;
    }

    public void setLottoSystemCombination(Map<String, HashMap<String, Double>> lottoSystemCombination) {
        this.lottoSystemCombination = lottoSystemCombination;
    }

    public Map<String, HashMap<String, Double>> getLottoSystemSa() {
        return lottoSystemSa;
    }

    public void setLottoSystemSa(Map<String, HashMap<String, Double>> lottoSystemSa) {
        this.lottoSystemSa = lottoSystemSa;
    }

    public Map<String, HashMap<String, Double>> getLottoSystemWe() {
        return lottoSystemWe;
    }

    public void setLottoSystemWe(Map<String, HashMap<String, Double>> lottoSystemWe) {
        this.lottoSystemWe = lottoSystemWe;
    }

    public Map<String, HashMap<String, Double>> getSpielSiebenSiebenCombination() {
        return spielSiebenSiebenCombination;
    }

    public void setSpielSiebenSiebenCombination(Map<String, HashMap<String, Double>> spielSiebenSiebenCombination) {
        this.spielSiebenSiebenCombination = spielSiebenSiebenCombination;
    }

    public Map<String, HashMap<String, Double>> getSpielSiebenSiebenSa() {
        return spielSiebenSiebenSa;
    }

    public void setSpielSiebenSiebenSa(Map<String, HashMap<String, Double>> spielSiebenSiebenSa) {
        this.spielSiebenSiebenSa = spielSiebenSiebenSa;
    }

    public Map<String, HashMap<String, Double>> getSpielSiebenSiebenWe() {
        return spielSiebenSiebenWe;
    }

    public void setSpielSiebenSiebenWe(Map<String, HashMap<String, Double>> spielSiebenSiebenWe) {
        this.spielSiebenSiebenWe = spielSiebenSiebenWe;
    }

    public Map<String, HashMap<String, Double>> getSuperSixCombination() {
        return superSixCombination;
    }

    public void setSuperSixCombination(Map<String, HashMap<String, Double>> superSixCombination) {
        this.superSixCombination = superSixCombination;
    }

    public Map<String, HashMap<String, Double>> getSuperSixSa() {
        return superSixSa;
    }

    public void setSuperSixSa(Map<String, HashMap<String, Double>> superSixSa) {
        this.superSixSa = superSixSa;
    }

    /**
     * Like the other getters, this may return null when the object was built by Gson from a
     * response without a SUPER_6_WE key.
     */
    public Map<String, HashMap<String, Double>> getSuperSixWe() {
        return superSixWe;
    }

    public void setSuperSixWe(Map<String, HashMap<String, Double>> superSixWe) {
        this.superSixWe = superSixWe;
    }
}
