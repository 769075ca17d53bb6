package de.brareza.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Container which holds a single menu item view, centered, at a fixed size.
 */
public class MenuItemContainer extends FrameLayout {
    
    /**
     * Outer and inner sizes in dp, converted to pixels with the display density.
     */
    private static final int OUTER_BASE_SIZE = 48;
    private static final int INNER_BASE_SIZE = 32;
    
    private final float outer;
    private final float inner;
    private final float margin;
    private boolean actionDown;
	
	public MenuItemContainer(Context context) {
		this(context, null, 0);
	}
	
	public MenuItemContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}
	
	public MenuItemContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        Resources resources = getResources();
        assert resources != null;

        DisplayMetrics metrics = resources.getDisplayMetrics();

        outer = OUTER_BASE_SIZE * metrics.density;
        inner = INNER_BASE_SIZE * metrics.density;
        // Half the difference on each side; at density 2: outer 96px, inner 64px, margin 16px.
        margin = (outer - inner) / 2;
        actionDown = false;
	}

    /**
     * <p>Replaces the current content with the given view, detaching it from its previous parent.</p>
     * 
     * @param child
     *      The view to show.
     */
    @Override
	public void addView(@NotNull View child) {

        // A view can have only one parent, so it is detached first to avoid an exception when it
        // is added here.
        ViewGroup parent = (ViewGroup) child.getParent();
        if(null != parent) {
            parent.removeView(child);
        }
        
        // Keeps at most one child in the container.
        removeAllViews();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        // Calls the two-argument overload, not this one, so there is no recursion.
        addView(child, params);
	}
    
    /**
     * <p>Always measures to the fixed outer size.</p>
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are still measured by the super call before the size is forced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The float size is truncated; for example 48 * 1.5 gives 72px.
        setMeasuredDimension((int) outer, (int) outer);
    }
}
