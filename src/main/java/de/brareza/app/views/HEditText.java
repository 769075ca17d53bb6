/*
 * Adds no behaviour to EditText; the three constructors only forward their arguments, including
 * the two that layout inflation uses with attributes.
 */
package de.brareza.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One digit field of the ticket number dialog.
 */
public class HEditText extends EditText {

    public HEditText(Context context) {
        super(context);
    }

    public HEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
