/*
 * Keeps a checked flag on a Button and exposes it as the drawable state state_checked, so a
 * state-list background can draw the checked look. The constructor reads the initial flag from the
 * layout and registers the button as its own click listener. A click flips the flag through toggle
 * and setChecked, which refresh the drawable state, and then calls the listener.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A Button with a checked state. A click toggles the state and then notifies the
 * {@link OnCheckedChangeListener}; {@link #setChecked(boolean)} and {@link #toggle()} change the
 * state without notifying. Callers that set their own click listener forward the click to
 * {@link #onClick(View)}.
 */
public class CheckableButton extends Button implements Checkable, View.OnClickListener {

    /**
     * Merged into the drawable state while checked; onCreateDrawableState reserves one extra slot
     * for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /** The initial state comes from android:checked in the layout. */
    private static final int[] CHECKED_ATTR = {android.R.attr.checked};

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableButton(Context context) {
        this(context, null);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the TypedArray matches the single entry of CHECKED_ATTR, and a missing
        // attribute yields false.
        TypedArray a = context.obtainStyledAttributes(attrs, CHECKED_ATTR);
        setChecked(a.getBoolean(0, false));
        // Hands the TypedArray back to the framework once its one value has been read.
        a.recycle();
        // Another setOnClickListener call replaces this one, and the button then stops toggling
        // unless that listener calls onClick.
        setOnClickListener(this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, so setting the same value twice causes
        // no redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void onClick(View v) {
        toggle();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one more slot than the caller needs so that the merge below has room for
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Called after a click has changed the checked state.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableButton checkedView);
    }
}
