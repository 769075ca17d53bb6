/*
 * Adds the fields the drawer adapter needs to draw a row. Title and url come from NavigationItem,
 * so name here is a separate value that its setter fills independently. iconId starts at 0 and
 * type at null until set.
 */
package de.brareza.app.models.navigation;

import de.brareza.app.activities.MainMenuAdapter;

/**
 * A row of the navigation drawer: its label, row type, icon (0 for none) and the app URI it opens.
 */
public class LottoMenuItem extends NavigationItem {
    private String name;
    private MainMenuAdapter.ItemType type;
    private int iconId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MainMenuAdapter.ItemType getType() {
        return type;
    }

    public void setType(MainMenuAdapter.ItemType type) {
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
