package de.brareza.app.models.navigation;

import android.database.Cursor;
import android.util.Log;

import de.brareza.app.parsers.Lotto24Parser;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.parsers.Lotto24ParserFactory;
import de.brareza.app.parsers.xml.NavigationMenuParser;
import de.brareza.app.provider.LottoStorage;
import de.brareza.app.utilities.log.L;

import java.util.ArrayList;

/**
 * container class for the navigation drawer items with possible sub items
 */
public class NavigationMenuItem extends NavigationItem {
    private ArrayList<NavigationItem> subItems = new ArrayList<NavigationItem>();

    /**
     * Static method which can be called to get a list of NavigationMenuItem from a given cursor.
     *
     * @param cursor a cursor which contains at least one entry for the navigation menu
     * @param type   the request type to get a proper parser
     * @return null or a parsed list of NavigationMenuItem
     */
    public static ArrayList<NavigationMenuItem> fromCursor(Cursor cursor, LottoStorage.SimpleRESTRequestType type) {
        ArrayList<NavigationMenuItem> result = null;
        // Returns null when the cursor is null or empty, when parsing fails, or when the factory
        // does not hand back a NavigationMenuParser.
        if (cursor != null && cursor.getCount() != 0) {
            // Only an unpositioned cursor is moved to the first row; a cursor already placed on a
            // row is read where it stands.
            if (cursor.getPosition() == -1)
                cursor.moveToFirst();

            // The column is looked up from the response type of the request type, so the cursor
            // must contain that column.
            String xmlMenuContent = cursor.getString(cursor.getColumnIndex(LottoStorage.SimpleRESTRequestType.getColumnIndexByResponseType(type.getResponseType())));
            Lotto24Parser parser = Lotto24ParserFactory.getInstance().getParserForRequest(type);
            L.d("XML menu content: " + xmlMenuContent);
            try {
                parser.parseInput(xmlMenuContent);
                // The unchecked cast is only reached for a NavigationMenuParser; any other parser
                // leaves the result null.
                if (parser instanceof NavigationMenuParser)
                    result = (ArrayList<NavigationMenuItem>) parser.getResults();
            } catch (Lotto24ParserException ex) {
                // Parse errors are logged and swallowed, so callers get null instead of an
                // exception.
                L.e("ClosedDrawInfo Exception: " + Log.getStackTraceString(ex));
            } catch (IllegalStateException ise) {
                L.e("ClosedDrawInfo Exception: " + Log.getStackTraceString(ise));
            }
        }
        return result;
    }

    /**
     * add a item as sub item of this item to the list of sub items
     *
     * @param subItem a NavigationItem to add to the sub items
     */
    public void addSubItem(NavigationItem subItem) {
        subItems.add(subItem);
    }

    /**
     * get a list with the sub items of this item
     *
     * @return a list of sub items
     */
    public ArrayList<NavigationItem> getSubItems() {
        return subItems;
    }

    /**
     * check if this item has sub items
     *
     * @return true if sub items are available else false
     */
    public boolean hasSubItems() {
        return !subItems.isEmpty();
    }
}
