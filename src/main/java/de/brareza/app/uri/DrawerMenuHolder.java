/*
 * Process-wide holder for navigation drawer items: getInstance creates one instance on first call,
 * and the menu list is static, so every caller shares it; it stays null until set.
 */
package de.brareza.app.uri;

import de.brareza.app.models.navigation.NavigationMenuItem;

import java.util.ArrayList;

public class DrawerMenuHolder {

    private static DrawerMenuHolder instance;
    private static ArrayList<NavigationMenuItem> menu;

    public static DrawerMenuHolder getInstance() {
        if (instance == null)
            instance = new DrawerMenuHolder();
        return instance;
    }


    public ArrayList<NavigationMenuItem> getMenu() {
        return menu;
    }

    public void setMenu(ArrayList<NavigationMenuItem> navMenu) {
        menu = navMenu;
    }

}
