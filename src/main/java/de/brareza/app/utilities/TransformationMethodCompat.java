package de.brareza.app.utilities;

import android.graphics.Rect;
import android.view.View;

/**
 * Compatibility interface for TransformationMethod.
 */
public interface TransformationMethodCompat {
    /**
     * This method can be called to transform the input text for display.
     * 
     * @param source   Original input text.
     * @param view     The view containing the input.
     *
     * @return         Returns a CharSequence for display instead of
     *                 the source characters.
     */
    public CharSequence getTransformation(CharSequence source, View view);
    
    /**
     * This method is called when the focus state of a TextView
     * changes, so that transformations may begin or end as
     * appropriate.
     */
    public void onFocusChanged(View view, CharSequence sourceText,
            boolean focused, int direction, Rect previouslyFocusedRect);    
}
