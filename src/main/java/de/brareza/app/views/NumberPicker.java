/*
 * Overrides nothing of the framework NumberPicker; the three constructors only forward their
 * arguments, so layouts can inflate it under this package's name with the attributes given.
 */
package de.brareza.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's number picker (the push settings' jackpot thresholds); the framework picker does the
 * work.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
