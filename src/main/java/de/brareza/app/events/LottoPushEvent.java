/*
 * Immutable carrier for one push message: the three strings are set once in the constructor and
 * only read back through the getters. Nothing is checked, so a subscriber gets each value exactly
 * as the sender passed it, null included.
 */
package de.brareza.app.events;

/**
 * A push for a subscribed channel that arrived while an activity was shown. It is posted on the
 * default EventBus.
 */
public class LottoPushEvent {
    private final String title;
    private final String content;
    private final String url;

    public LottoPushEvent(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
