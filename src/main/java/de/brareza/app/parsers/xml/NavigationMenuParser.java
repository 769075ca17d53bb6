/*
 * Builds a list of navigation menu items, each with optional sub-items, from XML. Titles and URLs
 * come from attributes of the menu_item and menu_subitem start tags, not from element text. The
 * end tags then attach a finished sub-item to the current menu item and append the finished menu
 * item to the list.
 */
package de.brareza.app.parsers.xml;

import de.brareza.app.models.navigation.NavigationMenuItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Concrete implementation of lotto24xmlParser. Parses and hold the list of menu items in memory; it can retrieve later
 * the parsed menu items.
 *
 */
public class NavigationMenuParser extends Lotto24XMLParser {

    public static final String TAG_SUB_MENU = "menu_subitem";

    public static final String TAG_TITLE = "title";
    public static final String TAG_URL = "url";

    public static final String TAG_MENU = "menu_item";


    private NavigationMenuItem tmpItem;
    private NavigationMenuItem tmpSubItem;

    private String tmpValue;

    private ArrayList<NavigationMenuItem> items = new ArrayList<NavigationMenuItem>();

    @Override
    public ArrayList<NavigationMenuItem> getResults() {
        return items;
    }

    @Override
    public void startElement(String url, String localName, String elementName, Attributes attributes)
            throws SAXException {

        if (elementName.equalsIgnoreCase(TAG_MENU)) {
            createMenuNavigationItem(attributes);
        }

        if (elementName.equalsIgnoreCase(TAG_SUB_MENU)) {
            createSubMenuNavigationItem(attributes);
        }
    }

    @Override
    public void endElement(String url, String localName, String element) throws SAXException {
        // End tags are matched with exact case, while start tags ignore case.
        if (element.equals(TAG_MENU)) {
            items.add(tmpItem);
        }
        if (element.equals(TAG_SUB_MENU)) {
            // A sub-item attaches to the most recently started menu item, so it must appear inside
            // a menu_item element, or tmpItem is still null.
            tmpItem.addSubItem(tmpSubItem);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        tmpValue = new String(ch, start, length);
    }

    private void createMenuNavigationItem(Attributes attributes) {
        tmpItem = new NavigationMenuItem();
        tmpItem.setTitle(attributes.getValue(TAG_TITLE));
        tmpItem.setUrl(attributes.getValue(TAG_URL));
    }

    private void createSubMenuNavigationItem(Attributes attributes) {
        tmpSubItem = new NavigationMenuItem();
        tmpSubItem.setTitle(attributes.getValue(TAG_TITLE));
        tmpSubItem.setUrl(attributes.getValue(TAG_URL));
    }

}
