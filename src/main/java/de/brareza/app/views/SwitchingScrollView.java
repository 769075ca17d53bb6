/*
 * Watches the scroll position of a vertical scroll view and tells an optional listener whether its
 * visible bottom edge sits exactly on the bottom of the last child. Every scroll change triggers
 * one of the two callbacks, so onRestored fires again and again while the content is away from the
 * bottom.
 */
package de.brareza.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SwitchingScrollView extends ScrollView {

    private OnThresholdHitListener listener;

    public SwitchingScrollView(Context context) {
        super(context);
    }

    public SwitchingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomHitListener(OnThresholdHitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(null != listener) {
            View view = getChildAt(getChildCount() - 1);

            int d = 0;

            if(view != null) {
                d = view.getBottom();
            }
            // distance between the content's bottom and the visible bottom edge
            d -= (getHeight() + getScrollY());

            // Example: a last child ending at 2000 in a view 800 high and scrolled to 1200 gives d
            // = 0, so onThresholdReached is called; a scroll of 1190 leaves d = 10 and calls
            // onRestored.
            final boolean atBottom = d == 0;
            if(atBottom) {
                listener.onThresholdReached();
            }
            else {
                listener.onRestored();
            }
        }
    }

    public interface OnThresholdHitListener {

        void onThresholdReached();

        void onRestored();

    }
}
