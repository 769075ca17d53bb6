package de.brareza.app;

import android.database.Cursor;

import de.brareza.app.provider.LottoStorage;

/**
 * Basket badge count, read from the "BadgeResponse" column of a cursor row.
 */
public class BasketBadge {

    private static final String INVALID_VALUE = "0";

    private int count;

    /**
     * Creates a basket badge from the first row of a cursor.
     *
     * @param cursor        cursor to read from
     * @param requestType   the type of request
     *
     * @return the badge, or null if the cursor is null or empty
     */
    public static BasketBadge fromCursor(Cursor cursor, LottoStorage.SimpleRESTRequestType requestType) {
        BasketBadge ret = null;
        if (cursor != null && cursor.getCount() != 0) {
            // Only a cursor that has not been moved yet is advanced to the first row. A cursor
            // that is already positioned is read at its current row. requestType is not used.
            if(cursor.getPosition() == -1){
                cursor.moveToFirst();
            }

            String badgeNumber = cursor.getString(cursor.getColumnIndex("BadgeResponse"));
            // null, "null" in any case, and "" all become 0 so parseInt can read them. Any other
            // non-numeric text still makes parseInt throw NumberFormatException.
            badgeNumber = checkForInvalidValue(badgeNumber);
            ret = new BasketBadge(Integer.parseInt(badgeNumber));
        }
        return ret;
    }

    /**
     * Checks if we have an invalid integer as a string. These can be null, "null", ""
     * and are replaced by "0".
     */
    private static String checkForInvalidValue(String badge) {
        String val = badge;
        if (badge == null) {
            val = INVALID_VALUE;
        } else if (badge.equalsIgnoreCase("null") || badge.equals("")) {
            val = INVALID_VALUE;
        }

        return val;
    }

    public BasketBadge(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
