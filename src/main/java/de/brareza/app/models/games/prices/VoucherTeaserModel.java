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
 * Gson model for a single voucher teaser. The field active is kept as a string and only turned
 * into a boolean when read.
 */
public class VoucherTeaserModel {
	@SerializedName("active")
	private String active;

	@SerializedName("customer_type")
	private String customerType;

	@SerializedName("game")
	private String game;
	
	/**
	 * Nested map of string resources; null if the JSON leaves it out.
	 */
	@SerializedName("resources")
	private Map<String, HashMap<String,String>> resources;
	
	@SerializedName("voucher_id")
	private String voucherId;

    /**
     * method to get Voucher teaser model from cursor
     * @param cursor         Cursor which hold parsed voucher teaser model.
     * @param requestType    Source type.
     * @return               Parsed VoucherTeaserModel object.
     */
    public static VoucherTeaserModel fromCursor(Cursor cursor, LottoStorage.SimpleRESTRequestType requestType) {
        // Stays null on a null or empty cursor, on a parse failure, or on a result that is not a
        // VoucherTeaserModel.
        VoucherTeaserModel voucherTeaserModel = null;
        // the cursor can be empty if the server response is wrong or with unexpected content
        if (cursor != null && cursor.getCount() != 0) {
            // A cursor still at -1 is moved to its first row; otherwise its current row is used.
            if (-1 == cursor.getPosition()) {
                cursor.moveToFirst();
            }

            String jsonContent = cursor.getString(cursor.getColumnIndex("JSONResponse"));
            Lotto24Parser lPParser = Lotto24ParserFactory.getInstance()
                .getParserForRequest(requestType);
            L.d("JSON content: " + jsonContent);
            try {
                lPParser.parseInput(jsonContent);
                voucherTeaserModel = (lPParser.getResults() instanceof VoucherTeaserModel) ? (VoucherTeaserModel) lPParser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException l24pe) {
                // This reuses the VoucherModel log message, so log entries from the two classes
                // cannot be told apart.
                L.e("VoucherModel Lotto24ParserException: " + Log.getStackTraceString(l24pe));
            }
        }
        return voucherTeaserModel;
    }

	/**
	 * getter method for customerType
	 * 
	 * @return the customerType
	 */
	public String getCustomerType() {
		return customerType;
	}
	
	/**
	 * getter method for game
	 * 
	 * @return the game
	 */
	public String getGame() {
		return game;
	}
	
	/**
	 * getter method for active
	 * 
	 * @return the active
	 */
	public Boolean getActive() {
		// Boolean.parseBoolean returns true only for "true" in any letter case, and false for null
		// or any other text, for example "1" or "yes".
		return Boolean.parseBoolean(active);
	}
	
	/**
	 * getter method for voucherId
	 * 
	 * @return the voucherId
	 */
	public String getVoucherId() {
		return voucherId;
	}

	/**
	 * getter method for resources
	 * 
	 * @return the resources
	 */
	public Map<String, HashMap<String,String>> getResources() {
		return resources;
	}
}
