/*
 * A plain bean whose two fields start null and change only through their setters; LottoMenuItem
 * builds on it.
 */
package de.brareza.app.models.navigation;

/**
 * An entry of the navigation menu: its title and the app URI it opens.
 */
public class NavigationItem {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
