/*
 * A RelativeLayout whose vertical position can be read and set as a fraction of its own height. A
 * fraction of 0.5 on a 200 px tall view means a Y of 100.
 */
package com.selsavik.androidstdlib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FractionRelativeLayout extends RelativeLayout {
    
    private static final int SMALLEST = -9999;
    
    public FractionRelativeLayout(Context context) {
        super(context);
    }
    
    public FractionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FractionRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Divides the current Y by the height, so Y 100 over height 200 gives 0.5. With zero height it
     * returns SMALLEST instead of dividing.
     */
    public float getYFraction() {
        final int height = getHeight();
        return height == 0 ? SMALLEST : getY() / height;
    }
    
    public void setYFraction(final float Y_Fraction) {
        final int height = getHeight();
        
        // Only a view with positive height is placed by fraction; otherwise Y is set to SMALLEST
        // as it stands.
        if (height > 0) {
            setY((height) * Y_Fraction);
        } else {
            setY(SMALLEST);
        }
    }

}
