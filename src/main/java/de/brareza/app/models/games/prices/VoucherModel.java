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

/**
 * Gson model for the voucher teaser list, read from the "teasers" array.
 */
public class VoucherModel {
	@SerializedName("teasers")
	private VoucherTeaserModel[] vouchers;

    /**
     * method to get Voucher model from cursor
     * @param cursor         Cursor which hold parsed voucher model.
     * @param requestType    Source type.
     * @return               Parsed VoucherModel object.
     */
    public static VoucherModel fromCursor(Cursor cursor, LottoStorage.SimpleRESTRequestType requestType) {
        // Stays null on a null or empty cursor, on a parse failure, or on a result of another
        // type.
        VoucherModel voucherModel = null;
        // the cursor can be empty if the server response is wrong or with unexpected content
        if (cursor != null && cursor.getCount() != 0) {
            // Moves a cursor that is still before its first row. A cursor already placed is read
            // at its current row.
            if (-1 == cursor.getPosition()) {
                cursor.moveToFirst();
            }

            String jsonContent = cursor.getString(cursor.getColumnIndex("JSONResponse"));
            Lotto24Parser lPParser = Lotto24ParserFactory.getInstance()
                .getParserForRequest(requestType);
            L.d("JSON content: " + jsonContent);
            try {
                lPParser.parseInput(jsonContent);
                // The instanceof check makes a mismatched request type return null instead of
                // throwing ClassCastException.
                voucherModel = (lPParser.getResults() instanceof VoucherModel) ? (VoucherModel) lPParser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException l24pe) {
                L.e("VoucherModel Lotto24ParserException: " + Log.getStackTraceString(l24pe));
            }
        }
        return voucherModel;
    }

	/**
	 * getter method for vouchers
	 * 
	 * @return the vouchers
	 */
	public VoucherTeaserModel[] getVoucherTeaser() {
		// Returns the array itself, which can be null when "teasers" is absent.
		return vouchers;
	}

	/**
	 * setter method for vouchers
	 * 
	 * @param vouchers
	 *            the vouchers to set
	 */
	public void setVoucher(VoucherTeaserModel[] vouchers) {
		this.vouchers = vouchers;
	}
}
