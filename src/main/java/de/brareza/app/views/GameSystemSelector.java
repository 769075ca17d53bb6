/*
 * Builds a vertical list of buttons inside a focusable PopupWindow, one button per added
 * ActionItem, and shows it dropped down below an anchor view. Each button's click handler keeps
 * the item and the list index it had when added, and passes both, with the action id, to whichever
 * listener is set at click time. Items are only ever appended, so the index given to onItemClick
 * is the one that getActionItem accepts.
 */
package de.brareza.app.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup anchored below a view that lists {@link ActionItem}s as buttons, one below the other, and
 * reports a click with the item's position and action id. Used on tablets to choose a system.
 */
public class GameSystemSelector {

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout container;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;
    private int animStyle;

    public GameSystemSelector(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xFFEEEEEE);
        // The last argument makes the popup focusable; both dimensions wrap the list of buttons.
        window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background gives the window a background drawable without covering
        // the list's own color.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    /**
     * @param animStyle an animation resource played on the list when the popup is shown
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void addActionItem(final ActionItem item) {
        final Button button;

        // A toggle entry shows the same title in both states, so only its checked state shows
        // whether the item is selected.
        if (item.getType() == ActionItem.ActionType.TOOGLE_BUTTON) {
            ToggleButton toggleButton = new ToggleButton(context);
            toggleButton.setTextOn(item.getTitle());
            toggleButton.setTextOff(item.getTitle());
            toggleButton.setChecked(item.isSelected());
            button = toggleButton;
        } else {
            button = new Button(context);
        }
        button.setText(item.getTitle());

        // Taken before the add below, so the first item gets 0 and the second gets 1, matching the
        // indexes of actionItems.
        final int position = actionItems.size();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the items were added
                // still receives their clicks.
                if (listener != null) {
                    listener.onItemClick(GameSystemSelector.this, position, item.getActionId());
                }
            }
        });

        actionItems.add(item);
        container.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Throws IndexOutOfBoundsException for a position that has not been added.
     */
    public ActionItem getActionItem(int position) {
        return actionItems.get(position);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Zero means setAnimStyle was never called, so the list appears without an animation.
        if (animStyle != 0) {
            container.startAnimation(AnimationUtils.loadAnimation(context, animStyle));
        }
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }

    public interface OnActionItemClickListener {
        void onItemClick(GameSystemSelector source, int position, int actionId);
    }
}
