/*
 * Draws a horizontal row of page dots: one outer circle per item, coloured by whether that item is
 * marked, plus a smaller inner dot on the activated item. init reads the item count, radii and
 * colours from XML attributes and sizes the three per-item arrays once, so the count is fixed for
 * the life of the view. onSizeChanged spaces the dot centres evenly across the width, and onDraw
 * paints them along the vertical middle. activateItem, markItem and unMarkItem change state and
 * call invalidate to request a redraw.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.brareza.app.R;

public class ViewPagerIndicator extends View {

    /**
     * Parallel arrays indexed by item, each of length numberItems; after any activateItem call
     * exactly one activated entry is true.
     */
    private boolean[] activated;
    private boolean[] marked;
    private int[] positions;

    private int outerCircleRadius = 0;
    private int numberItems = 0;
    private int innerCircleRadius = 0;

    private Paint innerCirclePaint = new Paint();
    private Paint outerCirclePaintSelected = new Paint();
    private Paint outerCirclePaintUnSelected = new Paint();

    public ViewPagerIndicator(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Out-of-range positions are ignored with no redraw; otherwise every flag is cleared first so
     * only the requested item keeps the inner dot.
     */
    public void activateItem(int position) {

        if (position >= 0 && position < numberItems) {

            for (int i = 0; i < numberItems; i++) {
                activated[i] = false;
            }

            activated[position] = true;
            invalidate();
        }
    }

    /**
     * Marks are independent per item, so several items can show the selected outer colour at once.
     */
    public void markItem(int position) {

        if (position >= 0 && position < numberItems) {
            marked[position] = true;
            invalidate();
        }
    }

    public void unMarkItem(int position) {

        if (position >= 0 && position < numberItems) {
            marked[position] = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < positions.length; i++) {

            if (marked[i]) {
                canvas.drawCircle(positions[i], getHeight() / 2, outerCircleRadius, outerCirclePaintSelected);
            } else {
                canvas.drawCircle(positions[i], getHeight() / 2, outerCircleRadius, outerCirclePaintUnSelected);
            }

            // The inner dot is drawn after the outer circle so it sits on top of it.
            if (activated[i]) {
                canvas.drawCircle(positions[i], getHeight() / 2, innerCircleRadius, innerCirclePaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Splits the width into numberItems+1 equal gaps so both ends keep the same margin; for
        // example, w=400 with 3 items gives diff=100 and centres at 100, 200 and 300. Integer
        // division drops any remainder.
        int diff = w / (numberItems + 1);

        for (int i = 0; i < numberItems; i++) {
            positions[i] = (i + 1) * diff;
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ViewPagerIndicator,
                0, 0);

        int innerCircleColor, outerCircleColorSelected, outerCircleColorUnSelected;

        try {

            // Values are read by their index within the ViewPagerIndicator styleable array, so its
            // order must match indices 0 to 5. A missing count gives 0 items, and missing outer
            // colours default to 0, which is fully transparent.
            numberItems = a.getInt(0, 0);
            outerCircleRadius = (int) a.getDimension(1, 0);
            innerCircleRadius = (int) a.getDimension(2, 0);
            innerCircleColor = a.getInt(3, Color.BLACK);
            outerCircleColorSelected = a.getInt(4, 0);
            outerCircleColorUnSelected = a.getInt(5, 0);

        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }

        // The arrays are allocated only here, after the count is known, and are never resized.
        positions = new int[numberItems];
        marked = new boolean[numberItems];
        activated = new boolean[numberItems];

        innerCirclePaint.setColor(innerCircleColor);
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setDither(true);

        outerCirclePaintSelected.setColor(outerCircleColorSelected);
        outerCirclePaintSelected.setAntiAlias(true);
        outerCirclePaintSelected.setDither(true);

        outerCirclePaintUnSelected.setColor(outerCircleColorUnSelected);
        outerCirclePaintUnSelected.setAntiAlias(true);
        outerCirclePaintUnSelected.setDither(true);
    }
}
