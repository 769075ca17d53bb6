/*
 * Describes one popup entry by id, title and kind, with a mutable selected flag that
 * GameSystemSelector reads only while it builds the entry's button.
 */
package de.brareza.app.views;

/**
 * One entry of the {@link GameSystemSelector} popup: a plain button or a toggle button that shows
 * whether its system is the selected one.
 */
public class ActionItem {

    public enum ActionType {
        BUTTON,
        TOOGLE_BUTTON
    }

    private final int actionId;
    private final String title;
    private final ActionType type;
    /**
     * Starts false, and a change made after addActionItem does not update a button that was
     * already built.
     */
    private boolean selected;

    public ActionItem(int actionId, String title, ActionType type) {
        this.actionId = actionId;
        this.title = title;
        this.type = type;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public ActionType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
