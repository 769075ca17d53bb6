/*
 * Holds a version code and name that come from a JSON response cached in a database row.
 * fromCursor reads the "JSONResponse" column of the cursor's current row and parses it with
 * VersionCheckParser. It returns the result only when that result is a VersionCheck.
 */
package de.brareza.app.models;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.json.VersionCheckParser;
import de.brareza.app.utilities.log.L;

public class VersionCheck {

    private int versionCode;
    private String versionName;

    public static VersionCheck fromCursor(Cursor cursor) {
        VersionCheck result = null;
        // A null cursor or one with zero rows yields null.
        if (cursor != null && cursor.getCount() != 0) {

            // Ensure cursor at first position
            if (cursor.getPosition() == -1) {
                // Position -1 means before the first row. Any other position is kept, so the row
                // the caller moved to is read.
                cursor.moveToFirst();
            }

            // get the json response from database
            String jsonResultFromCursor = cursor.getString(cursor.getColumnIndex("JSONResponse"));

            //Create a parser object
            Lotto24Parser parser = new VersionCheckParser();
            try {
                parser.parseInput(jsonResultFromCursor);
                // The instanceof test makes a parser result of any other type, or null, give null.
                result = parser.getResults() instanceof VersionCheck ? (VersionCheck) parser.getResults() : null;
            } catch (Lotto24ParserException | IllegalStateException | JsonSyntaxException e) {
                // Parse and JSON errors are logged, and null is returned.
                L.e("Lotto6of49PriceModel Lotto24ParserException: " + Log.getStackTraceString(e));
            }
        }
        return result;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
