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

/**
 * Gson model for the Lotto full-system price tables. Every section is a map of string keys to
 * inner maps of string keys to prices, and any section missing from the JSON stays null.
 */
public class LottoVollSystemPriceModel {
	/**
	 * Lookup keys for the price maps, compared as exact strings, so "007" and "7" are different
	 * keys.
	 */
	public static final String KEY_1 = "1";
	public static final String KEY_007 = "007";
	public static final String KEY_008 = "008";
	public static final String KEY_009 = "009";
	public static final String KEY_010 = "010";
	public static final String KEY_011 = "011";
	public static final String KEY_012 = "012";

	/**
	 * Sections with the suffixes WE, SA and COMBINATION each come from their own JSON object; only
	 * the serialized name links a field to its section.
	 */
	@SerializedName("LOTTO_SYSTEM_WE")
	private Map<String, HashMap<String, Double>> lottoSystemWe;

	@SerializedName("LOTTO_SYSTEM_SA")
	private Map<String, HashMap<String, Double>> lottoSystemSa;

	@SerializedName("GLS")
	private Map<String, HashMap<String, Double>> gls;

	@SerializedName("SUPER_6_WE")
	private Map<String, HashMap<String, Double>> superSixWe;

	@SerializedName("SUPER_6_SA")
	private Map<String, HashMap<String, Double>> superSixSa;

	@SerializedName("SPIEL_77_WE")
	private Map<String, HashMap<String, Double>> spielSiebenSiebenWe;

	@SerializedName("SPIEL_77_SA")
	private Map<String, HashMap<String, Double>> spielSiebenSiebenSa;

	@SerializedName("DURATION_FEES_WE")
	private Map<String, HashMap<String, Double>> durationFeesWe;

	@SerializedName("DURATION_FEES_SA")
	private Map<String, HashMap<String, Double>> durationFeesSa;

	@SerializedName("DURATION_FEES_COMBINATION")
	private Map<String, HashMap<String, Double>> durationFeesCombination;

	@SerializedName("SUPER_6_COMBINATION")
	private Map<String, HashMap<String, Double>> superSixCombination;

	@SerializedName("SPIEL_77_COMBINATION")
	private Map<String, HashMap<String, Double>> spielSiebenSiebenCombination;

	@SerializedName("LOTTO_SYSTEM_COMBINATION")
	private Map<String, HashMap<String, Double>> lottoSystemCombination;

    /**
     * Method, which returns single LottoVollSystemPriceModel.
     * @param cursor Cursor which hold parsed lotto voll system price model.
     * @param requestType Source type.
     * @return Parsed LottoVollSystemPriceModel object.
     */
    public static LottoVollSystemPriceModel fromCursor(Cursor cursor,
            LottoStorage.SimpleRESTRequestType requestType) {
        // Stays null on a null or empty cursor, on a parse exception, or when the parser returns
        // an object of another type, so callers must handle a null result.
        LottoVollSystemPriceModel lottoVollSystemPriceModel = null;

        // the cursor can be empty if the server response is wrong or with unexpected content
        if (cursor != null && cursor.getCount() != 0) {
            // A fresh cursor sits before the first row at position -1 and has to be moved before
            // reading. A cursor already placed on a row is read where it is.
            if (-1 == cursor.getPosition()) {
                cursor.moveToFirst();
            }

            // Throws if the column "JSONResponse" is missing, since getColumnIndex then returns
            // -1.
            String jsonContent =
                    cursor.getString(cursor.getColumnIndex("JSONResponse"));
            // The parser comes from the request type, so a type that does not match this model is
            // caught by the instanceof check below instead of failing the cast.
            Lotto24Parser lPParser =
                    Lotto24ParserFactory
                    	    .getInstance().
                            getParserForRequest(requestType);
            // This logs the whole response body at debug level.
            L.d("JSON content: " + jsonContent);
            try {
                lPParser.parseInput(jsonContent);
                // getResults is called twice, so the parser must return the same object both
                // times.
                lottoVollSystemPriceModel = (lPParser.getResults() instanceof LottoVollSystemPriceModel) ? (LottoVollSystemPriceModel) lPParser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException l24pe) {
                // Parse failures are logged and swallowed; the method then returns null.
                L.e("LottoVollSystemPriceModel Exception: " + Log.getStackTraceString(l24pe));
            }
        }
        return lottoVollSystemPriceModel;
    }

	/**
	 * getter method for durationFeesCombination
	 *
	 * @return the durationFeesCombination
	 */
	public Map<String, HashMap<String, Double>> getDurationFeesCombination() {
		// Returns the live map, not a copy, so changes made by callers show up in this model.
		return durationFeesCombination;
	}

	/**
	 * setter method for durationFeesCombination
	 *
	 * @param durationFeesCombination
	 *            the durationFeesCombination to set
	 */
	public void setDurationFeesCombination(Map<String, HashMap<String, Double>> durationFeesCombination) {
		this.durationFeesCombination = durationFeesCombination;
	}

	/**
	 * getter method for durationFeesSa
	 *
	 * @return the durationFeesSa
	 */
	public Map<String, HashMap<String, Double>> getDurationFeesSa() {
		return durationFeesSa;
	}

	/**
	 * setter method for durationFeesSa
	 *
	 * @param durationFeesSa
	 *            the durationFeesSa to set
	 */
	public void setDurationFeesSa(Map<String, HashMap<String, Double>> durationFeesSa) {
		this.durationFeesSa = durationFeesSa;
	}

	/**
	 * getter method for durationFeesWe
	 *
	 * @return the durationFeesWe
	 */
	public Map<String, HashMap<String, Double>> getDurationFeesWe() {
		return durationFeesWe;
	}

	/**
	 * setter method for durationFeesWe
	 *
	 * @param durationFeesWe
	 *            the durationFeesWe to set
	 */
	public void setDurationFeesWe(Map<String, HashMap<String, Double>> durationFeesWe) {
		this.durationFeesWe = durationFeesWe;
	}

	/**
	 * getter method for gls
	 *
	 * @return the gls
	 */
	public Map<String, HashMap<String, Double>> getGls() {
		return gls;
	}

	/**
	 * setter method for gls
	 *
	 * @param gls
	 *            the gls to set
	 */
	public void setGls(Map<String, HashMap<String, Double>> gls) {
		this.gls = gls;
	}

	/**
	 * getter method for lottoSystemCombination
	 *
	 * @return the lottoSystemCombination
	 */
	public Map<String, HashMap<String, Double>> getLottoSystemCombination() {
		return lottoSystemCombination;
	}

	/**
	 * setter method for lottoSystemCombination
	 *
	 * @param lottoSystemCombination
	 *            the lottoSystemCombination to set
	 */
	public void setLottoSystemCombination(Map<String, HashMap<String, Double>> lottoSystemCombination) {
		this.lottoSystemCombination = lottoSystemCombination;
	}

	/**
	 * getter method for lottoSystemSa
	 *
	 * @return the lottoSystemSa
	 */
	public Map<String, HashMap<String, Double>> getLottoSystemSa() {
		return lottoSystemSa;
	}

	/**
	 * setter method for lottoSystemSa
	 *
	 * @param lottoSystemSa
	 *            the lottoSystemSa to set
	 */
	public void setLottoSystemSa(Map<String, HashMap<String, Double>> lottoSystemSa) {
		this.lottoSystemSa = lottoSystemSa;
	}

	/**
	 * getter method for lottoSystemWe
	 *
	 * @return the lottoSystemWe
	 */
	public Map<String, HashMap<String, Double>> getLottoSystemWe() {
		return lottoSystemWe;
	}

	/**
	 * setter method for lottoSystemWe
	 *
	 * @param lottoSystemWe
	 *            the lottoSystemWe to set
	 */
	public void setLottoSystemWe(Map<String, HashMap<String, Double>> lottoSystemWe) {
		this.lottoSystemWe = lottoSystemWe;
	}

	/**
	 * getter method for spielSiebenSiebenCombination
	 *
	 * @return the spielSiebenSiebenCombination
	 */
	public Map<String, HashMap<String, Double>> getSpielSiebenSiebenCombination() {
		return spielSiebenSiebenCombination;
	}

	/**
	 * setter method for spielSiebenSiebenCombination
	 *
	 * @param spielSiebenSiebenCombination
	 *            the spielSiebenSiebenCombination to set
	 */
	public void setSpielSiebenSiebenCombination(Map<String, HashMap<String, Double>> spielSiebenSiebenCombination) {
		this.spielSiebenSiebenCombination = spielSiebenSiebenCombination;
	}

	/**
	 * getter method for spielSiebenSiebenSa
	 *
	 * @return the spielSiebenSiebenSa
	 */
	public Map<String, HashMap<String, Double>> getSpielSiebenSiebenSa() {
		return spielSiebenSiebenSa;
	}

	/**
	 * setter method for spielSiebenSiebenSa
	 *
	 * @param spielSiebenSiebenSa
	 *            the spielSiebenSiebenSa to set
	 */
	public void setSpielSiebenSiebenSa(Map<String, HashMap<String, Double>> spielSiebenSiebenSa) {
		this.spielSiebenSiebenSa = spielSiebenSiebenSa;
	}

	/**
	 * getter method for spielSiebenSiebenWe
	 *
	 * @return the spielSiebenSiebenWe
	 */
	public Map<String, HashMap<String, Double>> getSpielSiebenSiebenWe() {
		return spielSiebenSiebenWe;
	}

	/**
	 * setter method for spielSiebenSiebenWe
	 *
	 * @param spielSiebenSiebenWe
	 *            the spielSiebenSiebenWe to set
	 */
	public void setSpielSiebenSiebenWe(Map<String, HashMap<String, Double>> spielSiebenSiebenWe) {
		this.spielSiebenSiebenWe = spielSiebenSiebenWe;
	}

	/**
	 * getter method for superSixCombination
	 *
	 * @return the superSixCombination
	 */
	public Map<String, HashMap<String, Double>> getSuperSixCombination() {
		return superSixCombination;
	}

	/**
	 * setter method for superSixCombination
	 *
	 * @param superSixCombination
	 *            the superSixCombination to set
	 */
	public void setSuperSixCombination(Map<String, HashMap<String, Double>> superSixCombination) {
		this.superSixCombination = superSixCombination;
	}

	/**
	 * getter method for superSixSa
	 *
	 * @return the superSixSa
	 */
	public Map<String, HashMap<String, Double>> getSuperSixSa() {
		return superSixSa;
	}

	/**
	 * setter method for superSixSa
	 *
	 * @param superSixSa
	 *            the superSixSa to set
	 */
	public void setSuperSixSa(Map<String, HashMap<String, Double>> superSixSa) {
		this.superSixSa = superSixSa;
	}

	/**
	 * getter method for superSixWe
	 *
	 * @return the superSixWe
	 */
	public Map<String, HashMap<String, Double>> getSuperSixWe() {
		return superSixWe;
	}

	/**
	 * setter method for superSixWe
	 *
	 * @param superSixWe
	 *            the superSixWe to set
	 */
	public void setSuperSixWe(Map<String, HashMap<String, Double>> superSixWe) {
		this.superSixWe = superSixWe;
	}

}
