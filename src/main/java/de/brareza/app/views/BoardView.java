/*
 * Draws a rows by columns grid of number fields inside a coloured border, numbering cells row by
 * row from 1 at the top left, and lets taps toggle numbers up to maxSelected. The constructor
 * reads styled attributes into fields and builds the paints; onMeasure keeps cells square by
 * deriving one dimension from the other according to isPortrait. onDraw layers the border, the
 * fields (plain rectangles in strip mode), the numbers (skipped in strip mode), an optional
 * overlay text and finally the selected symbols. Touches go through a GestureDetector whose
 * listener reports horizontal swipes to OnSwipeEventListener and toggles the tapped number,
 * notifying OnSelectedNumberListener. The selection and two colours survive instance-state saving
 * through SavedState.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import de.brareza.app.R;
import de.brareza.app.utilities.Utils;
import de.brareza.app.utilities.log.L;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Advanced View to display Lottery Number boards, which can be (pre-)filled with selectable numbers.
 */
public class BoardView extends View {

    private int rows;
    private int columns;
    private int borderColor;
    private int numberColor;
    /**
     * Upper bound enforced only by taps; with the default 0 a tap can never add a number, while
     * setSelectedNumbersSet does not check it.
     */
    private int maxSelected;
    private Drawable selectedSymbol;
    /**
     * Added to the padding on every side to give the inset of the grid; the border paint shows
     * through this strip.
     */
    private float margin;
    private String overlayText;
    private int overlayColor;
    private boolean isMicroMode;
    private boolean isStripMode;
    private boolean isEditable;
    private boolean isClickable;

    /**
     * Chooses which measured dimension is taken from the spec and which is derived from it.
     */
    private boolean isPortrait;
    private DisplayMetrics metrics = null;
    /**
     * Kept apart from the View's own padding and set by the setPadding(int) overload below.
     */
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    private Paint borderPaint;
    private Paint fieldPaint;
    private TextPaint numberPaint;
    private TextPaint overlayPaint;

    // Swipe listener
    private GestureDetector gestureDetector;
    // We need to lock on one axis to prevent scrolling being interrupted by
    //  some slight diagonal movement.
    private boolean isLockOnHorizontalAxis;
    // The first given orientation mode (portrait or landscape) must be stiff.
    // It determines which dimension will always be filled by the board view.
    private boolean stiffOrientationMode;
    private OnSwipeEventListener swipeEventListener;
    private OnSelectedNumberListener selectedListener;
    /**
     * Keys are the selected numbers; values are only ever put as true, and deselecting removes the
     * key.
     */
    private HashMap<Integer, Boolean> selected;

    public BoardView(Context context) {
        this(context, null, 0);
    }

    public BoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        metrics = null;
        stiffOrientationMode = false;
        isLockOnHorizontalAxis = false;
        selected = new HashMap<>();

        Resources res = getResources();
        if (res != null) {
            metrics = res.getDisplayMetrics();
            isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }


        //attribute collection
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoardView);
        assert a != null;

        // Attributes are read by styleable index, each with the default given here.
        maxSelected = a.getInteger(16, 0);
        rows = a.getInteger(17, 7);
        columns = a.getInteger(18, 7);

        borderColor = a.getColor(7, Color.RED);
        numberColor = a.getColor(10, Color.BLUE);
        selectedSymbol = a.getDrawable(14);
        margin = a.getDimension(8, dpToPx(4));
        overlayText = a.getString(12);
        overlayColor = a.getColor(11, Color.YELLOW);
        isMicroMode = a.getBoolean(9, false);
        isStripMode = a.getBoolean(15, false);
        isEditable = a.getBoolean(6, true);
        isClickable = a.getBoolean(5, true);
        // An explicit orientation attribute overrides the configuration and marks the orientation
        // stiff, so onConfigurationChanged will no longer change it.
        isPortrait = a.getBoolean(13, isPortrait);
        stiffOrientationMode = a.hasValue(13);

        // The common padding is read first and each side then overrides it; for example common 8
        // and left 12 gives left 12 with the other three at 8.
        paddingLeft = a.getDimension(0, 0);
        paddingRight = paddingLeft;
        paddingTop = paddingLeft;
        paddingBottom = paddingLeft;
        paddingLeft = a.getDimension(1, paddingLeft);
        paddingRight = a.getDimension(3, paddingRight);
        paddingTop = a.getDimension(2, paddingTop);
        paddingBottom = a.getDimension(4, paddingBottom);

        a.recycle();

        setClickable(isClickable);

        //gesture dectector
        gestureDetector = new GestureDetector(context, new GestureListener());

        //paints
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);

        fieldPaint = new Paint();
        fieldPaint.setDither(true);
        fieldPaint.setColor(Color.WHITE);
        fieldPaint.setStyle(Paint.Style.FILL);
        fieldPaint.setAntiAlias(true);

        numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Uses metrics set above from the resources.
        numberPaint.density = metrics.density;
        numberPaint.setColor(numberColor);

        overlayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.density = metrics.density;
        overlayPaint.setColor(overlayColor);
        overlayPaint.setFakeBoldText(true);

        Utils.setHardwareAcceleration(this);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColor(borderColor);
        postInvalidate();
    }

    public String getOverlayText() {
        return overlayText;
    }


    /**
     * Returns a copy, so callers can change the set without affecting the view.
     */
    public HashSet<Integer> getSelectedNumbersSet() {
        return new HashSet<>(selected.keySet());
    }

    /**
     * This accelerates setting of all preselected values!
     *
     * @param numbers The values to be preselected. Must not exceed maxSelected!
     */
    public void setSelectedNumbersSet(Set<Integer> numbers) {
        // A null argument leaves the selection untouched; otherwise it is replaced entirely and
        // the listener gets the map's live key set, not a copy.
        if (numbers != null) {
            selected.clear();
            for (Integer number : numbers) {
                selected.put(number, true);
            }

            postInvalidate();

            if (selectedListener != null) {
                selectedListener.onSelected(selected.keySet());
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        // Once the detector consumes an event, for instance a recognised scroll or swipe, it is
        // not consulted again until ACTION_UP, so each gesture reports at most one such swipe.
        // While locked, the parent is told not to intercept, so a scrolling container does not
        // steal the horizontal movement. Returning isClickable as false means the view receives no
        // further events of a gesture after the down.
        if (!isLockOnHorizontalAxis)
            isLockOnHorizontalAxis = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            isLockOnHorizontalAxis = false;
        android.view.ViewParent p = getParent();
        if (p != null)
            p.requestDisallowInterceptTouchEvent(isLockOnHorizontalAxis);

        return isClickable;
    }

    public void setColumns(int columns) {
        this.columns = columns;
        postInvalidate();
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
        postInvalidate();
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
        this.numberPaint.setColor(numberColor);
        postInvalidate();
    }

    public void setOnSelectedNumberListener(OnSelectedNumberListener onSelectedNumberListener) {
        this.selectedListener = onSelectedNumberListener;
    }

    public void setOnSwipeEventListener(OnSwipeEventListener swipeEventHandler) {
        this.swipeEventListener = swipeEventHandler;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        this.overlayPaint.setColor(overlayColor);
        postInvalidate();
    }

    /**
     * Set a common padding for all four sides.
     *
     * @param padding Padding applied to all four sides.
     */
    public void setPadding(int padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
        this.paddingTop = padding;
        this.paddingBottom = padding;
        postInvalidate();
    }

    public void setRows(int rows) {
        this.rows = rows;
        postInvalidate();
    }

    public void setSelectedSymbol(Drawable selectedSymbol) {
        this.selectedSymbol = selectedSymbol;
        postInvalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A stiff orientation from the attributes is kept across configuration changes.
        if (!stiffOrientationMode) {
            isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: each step paints over the previous one, so selected symbols end on top of
        // the overlay text.
        drawBorder(canvas);

        if (isStripMode)
            drawStripFields(canvas);
        else
            drawFields(canvas);

        if (!isStripMode)
            drawNumbers(canvas);

        drawOverlay(canvas);

        drawSelected(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used regardless of their mode.
        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);

        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        // Example: height 700, padding 0, margin 8 and 7 rows give cellHeight (700 - 16) / 7 =
        // 97.71, so with 7 columns the width is 7 * 97.71 + 16 = 700 and cells are square.
        if (!isPortrait) {
            //set height
            float cellHeight = (height - mT - mB) / rows;
            width = columns * cellHeight
                    + mL + mR
            ;
        } else {
            //set width
            float cellWidth = (width - mL - mR) / columns;
            height = rows * cellWidth
                    + mT + mB
            ;
        }

        setMeasuredDimension(
                Math.round(width), Math.round(height)
        );
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The restored map replaces the current one; setBorderColor also updates the paint and
        // redraws.
        this.selected = ss.selected;
        this.overlayColor = ss.overlayColor;
        this.overlayPaint.setColor(overlayColor);
        this.setBorderColor(ss.borderColor);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Stores the map reference itself; the parcel serializes it when written.
        ss.selected = this.selected;
        ss.overlayColor = this.overlayColor;
        ss.borderColor = this.borderColor;

        return ss;
    }

    /**
     * @param x coordinate of touch event
     * @param y coordinate of touch event
     * @return value / key of Selected-HashMap, i.e. number on the board field
     * -1 if touch event should be ignored, e.g. if it occurred in the margin.
     */
    private int calculateNumber(float x, float y) {
        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        float w = (getWidth() - mL - mR) / columns;
        float h = (getHeight() - mT - mB) / rows;
        if ((x <= mL)
                ||
                (x >= getWidth() - mR)
                ||
                (y <= mT)
                ||
                (y >= getHeight() - mB))
            return -1;

        int c = (int) Math.ceil((x - mL) / w);
        int r = (int) Math.ceil((y - mT) / h);

        //correct "browsing" for cells
        if (c > columns)
            c = columns;
        if (r > rows)
            r = rows;

        return columns * (r - 1) + c;
    }

    /**
     * A non-positive width falls back to 100 px, since StaticLayout needs a positive width.
     */
    private Layout createLabel(String text, float availableWidth, TextPaint paint) {
        SpannableStringBuilder labelTemp = new SpannableStringBuilder(text);
        return new StaticLayout(
                labelTemp, paint,
                availableWidth > 0 ? (int) availableWidth : 100,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    private float dpToPx(float dp) {
        return dp * metrics.density;
    }

    private void drawBorder(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        // Fills the whole area inside the padding; the fields drawn later cover all but the margin
        // strip and the gaps between cells.
        canvas.drawRect(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom, borderPaint);
    }

    private void drawFields(Canvas canvas) {
        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        float w = (getWidth() - mL - mR) / columns;
        float h = (getHeight() - mT - mB) / rows;
        // Radius and gap scale with cell width: w = 100 gives radius 10 and gap 1.67, or gap 5 in
        // micro mode.
        float radius = w / 10;
        float gap = w / 60f;

        if (isMicroMode)
            gap = w / 20f;

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                RectF rect = new RectF(
                        i * w + mL + gap, j * h + mT + gap, i * w + mL + w - gap, j * h + mT + h - gap
                );
                canvas.drawRoundRect(rect, radius, radius, fieldPaint);
            }
        }
    }

    private void drawNumbers(Canvas canvas) {
        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        float w = (getWidth() - mL - mR) / columns;
        float h = (getHeight() - mT - mB) / rows;

        // Text is half the cell height, or two thirds and fake bold in micro mode; the bold flag
        // is set on the shared paint and not reset here.
        numberPaint.setTextSize(h / 2);

        int n = 0;

        if (isMicroMode) {
            numberPaint.setTextSize(h / 1.5f);
            numberPaint.setFakeBoldText(true);
        }

        // Row-major numbering matches calculateNumber: with 7 columns, row j = 1 and column i = 2
        // are n = 10, the same as r = 2 and c = 3 there.
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                // Save and restore around each label stop the translations from adding up across
                // cells.
                canvas.save();

                n++;
                Layout label = createLabel(
                        String.valueOf(n),
                        (getWidth() - mL - mR) / columns,
                        numberPaint
                );

                float x = i * w + mL + w / 2;
                float y = j * h + mT + h / 2;

                canvas.translate(x - label.getWidth() / 2, y - label.getHeight() / 2);

                label.draw(canvas);

                canvas.restore();
            }
        }
    }

    private void drawOverlay(Canvas canvas) {
        if (!TextUtils.isEmpty(overlayText)) {
            // The overlay uses text two thirds of the view height, is laid out across the full
            // width and is centred in the view.
            float textHeight = getHeight() / 1.5f;
            overlayPaint.setTextSize(textHeight);
            canvas.save();

            Layout label = createLabel(overlayText, getWidth(), overlayPaint);

            float x = getWidth() / 2;
            float y = getHeight() / 2;

            canvas.translate(x - label.getWidth() / 2, y - label.getHeight() / 2);

            label.draw(canvas);

            canvas.restore();
        }
    }

    private void drawSelected(Canvas canvas) {
        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        float w = (getWidth() - mL - mR) / columns;
        float h = (getHeight() - mT - mB) / rows;
        // The symbol inset is always w / 60, including in micro mode.
        float gap = w / 60f;

        //selected
        int n = 0;
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                n++;
                // Only numbers from 1 to rows * columns can be drawn; other keys stay in the map
                // without appearing.
                if (selected.containsKey(n)) {
                    selectedSymbol.setBounds(
                            (int) (i * w + mL + gap),
                            (int) (j * h + mT + gap),
                            (int) (i * w + mL + w - gap),
                            (int) (j * h + mT + h - gap));
                    selectedSymbol.draw(canvas);
                }
            }
        }
    }

    private void drawStripFields(Canvas canvas) {
        // dimensions of the child elements
        float mL = paddingLeft + margin;
        float mR = paddingRight + margin;
        float mT = paddingTop + margin;
        float mB = paddingBottom + margin;
        float w = (getWidth() - mL - mR) / columns;
        float h = (getHeight() - mT - mB) / rows;
        float gap = w / 60f;

        if (isMicroMode) {
            // Be graceful with Android paint routines of tiny objects!
            gap = Math.round(w / 20f);
            if (gap < 0.5f)
                gap = 0.5f;
        }

        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                RectF rect = new RectF(
                        i * w + mL + gap, j * h + mT + gap, i * w + mL + w - gap, j * h + mT + h - gap
                );
                canvas.drawRect(rect, fieldPaint);
            }
        }
    }

    /**
     * Receives the live key set of the selection after each change.
     */
    public interface OnSelectedNumberListener {
        void onSelected(Set<Integer> selectedNumberSet);
    }

    public interface OnSwipeEventListener {
        void onLeft(BoardView v);

        void onRight(BoardView v);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Thresholds are raw pixels and pixels per second, not scaled by density.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private static final int SCROLL_MIN_DISTANCE = 40;

        private int getMaxNumber() {
            return rows * columns;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            // A path drifting more than 250 px vertically is not a swipe. Otherwise, a leftward
            // travel over 120 px at more than 200 px/s reports onLeft, and the mirror case reports
            // onRight. With no listener it falls through to super.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (swipeEventListener != null) {
                    swipeEventListener.onLeft(BoardView.this);
                    L.e("onLeft");
                    return result;
                }
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (swipeEventListener != null) {
                    swipeEventListener.onRight(BoardView.this);
                    L.e("onRight");
                    return result;
                }
            }
            result = super.onFling(e1, e2, velocityX, velocityY);
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distance arguments are only the step since the previous event and decide just
            // whether the movement is horizontal, while the 40 px threshold is measured from the
            // down event e1 to the current e2. Returning true locks the axis in onTouchEvent,
            // which ends detection for the rest of the gesture.
            boolean xOrientation = Math.abs(distanceX) > Math.abs(distanceY);
            if (xOrientation) {
                if (e1.getX() - e2.getX() > SCROLL_MIN_DISTANCE) {
                    if (swipeEventListener != null) {
                        swipeEventListener.onLeft(BoardView.this);
                        return true;
                    }
                } else if (e2.getX() - e1.getX() > SCROLL_MIN_DISTANCE) {
                    if (swipeEventListener != null) {
                        swipeEventListener.onRight(BoardView.this);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The click is performed even when the board is not editable, before any selection
            // change.
            if (isClickable) {
                performClick();
            }

            if (!isEditable) return false;

            int n = calculateNumber(e.getX(), e.getY());
            // Covers -1 from a touch in the margin as well as any number outside 1 to rows *
            // columns.
            if (n <= 0 || n > getMaxNumber()) {
                L.e(String.format("Invalid Gesture position. n returns: %d for max: %d", n, getMaxNumber()));
                return false;
            }

            // s is true when the number is not selected yet, which means the tap should add it.
            boolean s = ((selected.get(n) != null)
                    &&
                    selected.get(n)) ? false : true;

            if (!s)
                selected.remove(n);
            else {
                //limit reached.
                if (selected.size() >= maxSelected)
                    return true;

                selected.put(n, true);
            }

            postInvalidate();
            if (selectedListener != null)
                selectedListener.onSelected(selected.keySet());

            return true;
        }
    }

    static class SavedState extends BaseSavedState {
        /**
         * Rebuilds the state through the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public static final String SELECTED_KEY = "selected";
        public static final String OVERLAY_COLOR_KEY = "overlayColor";
        public static final String BORDER_COLOR_KEY = "borderColor";

        HashMap<Integer, Boolean> selected;

        int overlayColor;

        int borderColor;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the bundle that writeToParcel wrote after the super state; the fields stay at
         * defaults if no bundle is present.
         */
        @SuppressWarnings("unchecked")
        private SavedState(Parcel in) {
            super(in);

            Bundle state = in.readBundle();
            if (state != null) {
                this.selected = (HashMap<Integer, Boolean>) state.getSerializable(SELECTED_KEY);
                this.overlayColor = state.getInt(OVERLAY_COLOR_KEY);
                this.borderColor = state.getInt(BORDER_COLOR_KEY);
            }
        }

        @Override
        public void writeToParcel(@NotNull Parcel out, int flags) {
            super.writeToParcel(out, flags);

            Bundle state = new Bundle();
            // The selection goes in as a Serializable HashMap, and the constructor above casts it
            // back.
            state.putSerializable(SELECTED_KEY, this.selected);
            state.putInt(OVERLAY_COLOR_KEY, this.overlayColor);
            state.putInt(BORDER_COLOR_KEY, this.borderColor);

            out.writeBundle(state);
        }
    }
}
