/*
 * Draws a lottery-style board of 50 numbers (5 columns by 10 rows) next to a strip of 10 extra
 * "star" fields, lets the user toggle numbers and stars by tapping, and reports every change to an
 * optional listener. In portrait the board sits left of a divider at 5/7 of the width with the
 * stars in a column on the right; in landscape the board is transposed to 10 columns by 5 rows
 * above a horizontal divider, with the stars in a row below. onMeasure sizes the view, onDraw
 * paints it layer by layer, and taps pass through a GestureDetector whose single-tap handler maps
 * coordinates to a number via calculateNumber. Selections live in two maps; star keys carry an
 * offset of 100, which the public star getters and setters remove and add. When the saveState
 * attribute is set, both maps and the border color travel with the saved view state.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JPBoardView extends View {

    /**
     * Numbers run row by row in portrait, so number n is in zero-based row (n-1)/5 and column
     * (n-1)%5; for example, 12 is in row 2, column 1.
     */
    public static final int COLUMNS = 5;
    public static final int ROWS = 10;
    /**
     * Landscape swaps the axes: 10 columns and 5 rows, so the same 50 numbers fill 5 lines of 10.
     */
    private static final int _COLUMNS = ROWS;
    private static final int _ROWS = COLUMNS;
    /**
     * These three are static and so shared by every instance; strip-mode onMeasure computes a size
     * on the first call of each four-call cycle counted by sCounter and hands the same size to the
     * next three calls.
     */
    private static int sWidth;
    private static int sHeight;
    private static int sCounter = 1;
    /**
     * True when the portrait attribute is present in XML; orientation is then fixed and
     * onConfigurationChanged leaves isPortrait alone.
     */
    private boolean stiffOrientationMode = false;
    /**
     * Set from the gesture detector's result and cleared on ACTION_UP; while it is true, the
     * parent is asked not to intercept touches.
     */
    private boolean isLockOnHorizontalAxis = false;
    /**
     * Landscape boundary between board and star row, computed in onDraw and read by
     * calculateNumber, so landscape tap mapping uses the divider of the last draw.
     */
    private float yDivider;
    private int borderColor;
    private boolean isMicroMode;
    private boolean isEditable;
    private boolean isClickable;
    /**
     * Inner gap between the padded border edge and the fields, added on top of each side's
     * padding.
     */
    private float margin;
    private boolean isPortrait;
    private int numberColor;
    /**
     * Only the constructor uses this as the default for the four side paddings below, which are
     * the values every layout computation reads.
     */
    private float padding;
    private float rightPadding;
    private float leftPadding;
    private float topPadding;
    private float bottomPadding;
    private int overlayColor;
    private String overlayText;
    private Drawable selectedSymbol;
    private OnSelectedNumberListener selectedListener;
    /**
     * Board numbers 1..50 as keys, mapped to true; drawing checks only whether a key is present.
     */
    private HashMap<Integer, Boolean> selected = new HashMap<>();
    private Paint borderPaint;
    private TextPaint numberPaint;
    private Paint fieldPaint;
    private TextPaint overlayPaint;
    private DisplayMetrics metrics;
    /**
     * Star selections keyed 101..110, that is, the 1-based star value plus 100.
     */
    private HashMap<Integer, Boolean> selectedStars = new HashMap<>();
    private Paint plusPaint;
    private GestureDetector gestureDetector;
    private boolean saveState;
    private boolean isStripMode;

    public JPBoardView(Context context) {
        this(context, null, 0);
    }

    public JPBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute defaults are red border, blue numbers, yellow overlay, a 4 dp margin, zero
     * padding, and editable and clickable both on.
     */
    public JPBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources rsrc = getResources();
        if (rsrc != null) {
            metrics = rsrc.getDisplayMetrics();
            isPortrait = rsrc.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JPBoardView);
        assert a != null;
        borderColor = a.getColor(R.styleable.JPBoardView_boardBorderColor, Color.RED);
        numberColor = a.getColor(R.styleable.JPBoardView_numbersColor, Color.BLUE);
        selectedSymbol = a.getDrawable(R.styleable.JPBoardView_selectedSymbol);
        margin = a.getDimension(R.styleable.JPBoardView_margin, dpToPx(4));
        overlayText = a.getString(R.styleable.JPBoardView_overlayText);
        overlayColor = a.getColor(R.styleable.JPBoardView_overlayColor, Color.YELLOW);
        isMicroMode = a.getBoolean(R.styleable.JPBoardView_microMode, false);
        isStripMode = a.getBoolean(R.styleable.JPBoardView_stripMode, false);
        isEditable = a.getBoolean(R.styleable.JPBoardView_editable, true);
        isClickable = a.getBoolean(R.styleable.JPBoardView_clickable, true);
        saveState = a.getBoolean(R.styleable.JPBoardView_saveState, false);
        // An explicit portrait attribute overrides the orientation detected from resources, and
        // its mere presence locks the orientation.
        isPortrait = a.getBoolean(R.styleable.JPBoardView_portrait, isPortrait);
        stiffOrientationMode = a.hasValue(R.styleable.JPBoardView_portrait);

        padding = a.getDimension(R.styleable.JPBoardView_padding, 0);
        // Each side padding falls back to the general padding when its own attribute is absent.
        leftPadding = a.getDimension(R.styleable.JPBoardView_padding_left, padding);
        rightPadding = a.getDimension(R.styleable.JPBoardView_padding_right, padding);
        topPadding = a.getDimension(R.styleable.JPBoardView_padding_top, padding);
        bottomPadding = a.getDimension(R.styleable.JPBoardView_padding_bottom, padding);


        // The TypedArray is recycled only after every attribute has been read from it.
        a.recycle();

        setClickable(isClickable);

        gestureDetector = new GestureDetector(context, new GestureListener());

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

        plusPaint = new Paint();
        plusPaint.setDither(true);
        plusPaint.setColor(Color.WHITE);
        plusPaint.setAntiAlias(true);
        // The 8 px stroke applies to the plus sign; micro mode sets it to 2 while drawing, and
        // that value stays on the paint afterwards.
        plusPaint.setStrokeWidth(8);
        plusPaint.setStyle(Paint.Style.STROKE);

        numberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Uses the display metrics read above, which are only assigned when getResources returned
        // a value.
        numberPaint.density = metrics.density;
        numberPaint.setColor(numberColor);

        overlayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.density = metrics.density;
        overlayPaint.setColor(overlayColor);
        overlayPaint.setFakeBoldText(true);

      Utils.setHardwareAcceleration(this);

    }

    /**
     * Uses integer steps: width/7*5 is the board width, /5 gives the field width, and *10 gives
     * ten square rows. For example, 700 gives 100, then 500, then 100, then 1000. Padding and
     * margin are ignored.
     */
    public static int calculateHeightPortraitNoStrip(int mesWidth) {
        return (((mesWidth / (COLUMNS + 2)) * COLUMNS) / _ROWS) * _COLUMNS;

    }

    /**
     * Returns a new set, so callers can't change the view's selection through it.
     */
    public HashSet<Integer> getSelectedNumbersSet() {
        return new HashSet<>(selected.keySet());
    }

    /**
     * A null argument only clears the selection, with no redraw and no listener call. Otherwise
     * each value is stored as given, though only keys 1..50 are ever drawn.
     */
    public void setSelectedNumbersSet(Set<Integer> s) {
        selected.clear();
        if (s != null) {
            for (Integer item : s) {
                selected.put(item, true);
            }
            postInvalidate();
            if (selectedListener != null) {
                selectedListener.onSelected(getSelectedNumbersSet(), getSelectedStarsSet());
            }
        }
    }

    /**
     * Converts internal star keys back to 1-based values, so 103 becomes 3.
     */
    public HashSet<Integer> getSelectedStarsSet() {
        HashSet<Integer> ret = new HashSet<>();
        for (Integer item : selectedStars.keySet()) {
            ret.add(item - 100);
        }
        return ret;
    }

    /**
     * Sets selected state from Lotto format, e.g. 1..10, instead of Jocker-Board format, e.g. 101..110
     */
    public void setSelectedStarsSet(Set<Integer> s) {
        // s must not be null, because it is iterated directly; the listener receives the converted
        // sets.
        selectedStars.clear();
        for (Integer item : s) {
            selectedStars.put(item + 100, true);
        }
        postInvalidate();
        if (selectedListener != null) {
            selectedListener.onSelected(getSelectedNumbersSet(), getSelectedStarsSet());
        }
    }

    /**
     * The detector is fed only while no lock is held, and an ACTION_UP always clears the lock, so
     * a lock never outlives one gesture. Returning isClickable decides whether the view keeps
     * receiving the rest of a touch stream that started with ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(@NotNull MotionEvent ev) {
        if (!isLockOnHorizontalAxis) {
            isLockOnHorizontalAxis = gestureDetector.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            isLockOnHorizontalAxis = false;
        }
        // Keep the parent from intercepting touches while a gesture is locked.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(isLockOnHorizontalAxis);
        }
        return this.isClickable;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        postInvalidate();
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
        numberPaint.setColor(numberColor);
        postInvalidate();
    }

    public void setOnSelectedNumberListener(OnSelectedNumberListener listener) {
        this.selectedListener = listener;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        overlayPaint.setColor(overlayColor);
        postInvalidate();
    }

    /**
     * Stores only the general padding and redraws; the four side paddings used by layout and
     * drawing keep the values the constructor derived.
     */
    public void setPadding(int p) {
        this.padding = p;
        postInvalidate();
    }

    /**
     * Replaces both selections at once and notifies the listener a single time; neither set may be
     * null, and star values are shifted by 100 as in setSelectedStarsSet.
     */
    public void setSelectedSets(Set<Integer> single, Set<Integer> stars) {
        selected.clear();
        for (Integer item : single) {
            selected.put(item, true);
        }
        selectedStars.clear();
        for (Integer s : stars) {
            selectedStars.put(s + 100, true);
        }
        postInvalidate();
        if (selectedListener != null) {
            selectedListener.onSelected(getSelectedNumbersSet(), getSelectedStarsSet());
        }
    }

    public void setSelectedSymbol(Drawable selectedSymbol) {
        this.selectedSymbol = selectedSymbol;
        postInvalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Follows the device orientation only when the XML did not fix it; it then redraws with
        // the other layout.
        if (!stiffOrientationMode) {
            this.isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The border is drawn first, so fields cover it and only the margins keep the border
        // color; selection symbols come last so they lie over the labels.
        drawBorder(canvas);

        if (isPortrait) {
            // Integer division truncates before scaling: a width of 1000 gives 1000/7 = 142, then
            // 710. calculateNumber uses the same expression, so taps and drawing share one
            // divider.
            float xDivider = getWidth() / (COLUMNS + 2) * COLUMNS;
            float h = ((float) getHeight() - topPadding - margin - bottomPadding - margin) / (float) (ROWS);
            // Strip mode draws square-cornered fields and skips both number and star labels, but
            // still draws star backgrounds, the overlay and selections.
            if (isStripMode) {
                drawStripFields(canvas, xDivider);
            } else {
                drawFieldsPortrait(canvas, xDivider);
            }
            drawExtraNumbersBackgroundPortrait(canvas, xDivider);
            if (!isStripMode) {
                drawNumbersPortrait(canvas, xDivider, h);
            }
            if (!isStripMode) {
                drawStarNumbersPortrait(canvas, xDivider, h);
            }
            drawOverlay(canvas, xDivider);
            drawSelectedPortrait(canvas, xDivider);
        } else {
            // The board takes 9/11 of the height, with integer division first; a height of 550
            // gives 50 * 9 = 450, and the star row gets the rest.
            yDivider = getHeight() / 11 * 9.0F;
            float w = ((float) getWidth() - leftPadding - margin - rightPadding - margin) / (float) (_COLUMNS);
            float h = (yDivider - topPadding - margin) / (float) (_ROWS);
            // If rows would be taller than columns are wide, the divider moves up so fields become
            // square. For example, w = 80 with top inset 10 gives 80 * 5 + 10 = 410, and the star
            // row grows by the difference.
            if (h > w) {
                yDivider = (w * _ROWS) + topPadding + margin;
            }
            drawFieldsLandscape(canvas, yDivider);
            drawExtraNumbersBackgroundLandscape(canvas, yDivider);
            drawNumbersLandscape(canvas, yDivider, w);
            drawStarNumbersLandscape(canvas, yDivider, w);
            drawOverlay(canvas, yDivider);
            drawSelectedLandscape(canvas, yDivider);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mesWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mesHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (isPortrait) {
            if (isStripMode) {
                int w;
                int h;
                // Only the first call of each cycle computes a size. For example, a width of 700
                // with zero padding and a margin of 10 gives xDivider = 500, field = round(490 /
                // 5) = 98, and height = round(10 + 980 + 10) = 1000.
                if (sCounter == 1) {
                    w = mesWidth;
                    sWidth = w;
                    float mt = topPadding + margin;
                    float mb = bottomPadding + margin;
                    float ml = leftPadding + margin;
                    float xDivider = Math.round((float) sWidth / (COLUMNS + 2) * COLUMNS);
                    float field = Math.round((xDivider - ml) / (float) COLUMNS);
                    h = Math.round(mt + (field * ROWS) + mb);
                    sHeight = h;
                } else {
                    w = sWidth;
                    h = sHeight;
                }
                sCounter++;
                setMeasuredDimension(w, h);
                // sCounter takes the values 1..4 when setMeasuredDimension runs, and reaching 5
                // resets it, so every fourth measure call across all instances recomputes.
                if (sCounter == 5) {
                    sCounter = 1;
                }
            } else {
                int boardHeight = calculateHeightPortraitNoStrip(mesWidth);
                setMeasuredDimension(mesWidth, boardHeight);
            }

        } else {
            // Landscape aspect: board height is h/11*9, a row is that /5, and the width is ten of
            // them. For example, a height of 550 gives 450, then 90, then 900. A wider offer is
            // cut to 900; otherwise the height comes from the width, so 800 gives 80*5*11/9 = 488.
            int proposedWidth = mesHeight / 11 * 9 / _ROWS * _COLUMNS;
            int proposedHeight = mesWidth / _COLUMNS * _ROWS * 11 / 9;

            if (mesWidth > proposedWidth) {
                setMeasuredDimension(proposedWidth, mesHeight);
            } else {
                setMeasuredDimension(mesWidth, proposedHeight);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Falls back to plain View restoration unless the state is this view's own and saving is
        // enabled.
        if (!(state instanceof JPBoardView.SavedState) || !saveState) {
            super.onRestoreInstanceState(state);
            return;
        }

        JPBoardView.SavedState ss = (JPBoardView.SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The restored maps replace the fields directly, and setBorderColor reapplies the saved
        // color to the paint and redraws.
        selected = ss.selected;
        selectedStars = ss.selectedStars;
        setBorderColor(ss.borderColor);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The live selection maps are handed to the state object by reference, and their contents
        // are serialized when it is written to a Parcel.
        if (saveState) {
            JPBoardView.SavedState ss = new JPBoardView.SavedState(superState);
            ss.selected = selected;
            ss.selectedStars = selectedStars;
            ss.borderColor = borderColor;
            superState = ss;
        }
        return superState;
    }

    /**
     * Math.ceil of the offset yields 1-based cells, and the upper clamp covers taps on the far
     * edge. For example, ml = 10, w = 80 and x = 175 gives column ceil(165/80) = 3; mt = 10, h =
     * 80 and y = 95 gives row 2; the result is (2-1)*10 + 3 = 13. The lower edge is left to the
     * caller, which passes only y <= hDivider.
     */
    private int calculateBoardNumberLandscape(float x, float y, float hDivider) {
        int res = -1;
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float h = ((hDivider - mt) / (float) (_ROWS));
        float w = (((float) getWidth() - ml - mr) / (float) (_COLUMNS));
        // Taps in the left, right or top margin return -1.
        if (x > ml && x < getWidth() - mr && y > mt) {
            int c = (int) Math.ceil((x - ml) / w);
            int r = (int) Math.ceil((y - mt) / h);
            if (c > _COLUMNS) {
                c = _COLUMNS;
            }
            if (r > _ROWS) {
                r = _ROWS;
            }
            res = (((r - 1) * _COLUMNS) + c);
        }
        return res;
    }

    /**
     * The caller passes only x <= xDivider, so the right edge is bounded there; here only the
     * left, top and bottom margins yield -1. For example, with ml = mt = 10, w = 98 and h = 98, a
     * tap at (120, 220) gives column 2, row 3, and number 12.
     */
    private int calculateBoardNumberPortrait(float x, float y, float xDivider) {
        int res = -1;
        float ml = leftPadding + margin;
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float w = ((xDivider - ml) / (float) (COLUMNS));
        float h = ((float) getHeight() - mt - mb) / (float) (ROWS);
        if (x > ml && y > mt && y < getHeight() - mb) {
            int c = (int) Math.ceil((x - ml) / w);
            int r = (int) Math.ceil((y - mt) / h);
            if (c > COLUMNS) {
                c = COLUMNS;
            }
            if (r > ROWS) {
                r = ROWS;
            }
            res = (((r - 1) * COLUMNS) + c);
        }
        return res;
    }

    /**
     * Returns -1 for a miss, 1..50 for a board number, or 101..110 for a star. Points on a divider
     * count as board taps.
     */
    private int calculateNumber(float x, float y) {
        int res;
        if (isPortrait) {
            float xDivider = getWidth() / (COLUMNS + 2) * COLUMNS;
            if (x <= xDivider) {
                res = calculateBoardNumberPortrait(x, y, xDivider);
            } else {
                res = calculateStarNumberPortrait(y);
            }
        } else {
            if (y <= yDivider) {
                res = calculateBoardNumberLandscape(x, y, yDivider);
            } else {
                res = calculateStarNumberLandscape(x);
            }
        }
        return res;
    }

    /**
     * A tap left of the margin gives a ceiling of 0 or less and becomes -1. For example, ml = 10,
     * w = 80 and x = 250 gives exactly 3, so 103; a tap on a boundary belongs to the left field.
     */
    private int calculateStarNumberLandscape(float x) {
        int res;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float w = ((float) getWidth() - ml - mr) / (float) (_COLUMNS);
        // A touch in the right margin is clamped to the last star, as the board lookups clamp.
        res = Math.min((int) Math.ceil((x - ml) / w), _COLUMNS);
        if (res < 1) {
            res = -1;
        } else {
            res += 100;
        }
        return res;
    }

    /**
     * For example, mt = 10, h = 100 and y = 355 gives ceil(3.45) = 4, reported as star 104.
     */
    private int calculateStarNumberPortrait(float y) {
        int res;
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float h = ((float) getHeight() - mt - mb) / (float) (ROWS);
        // The offset of 100 keeps star ids apart from board numbers. A result below 1 (a touch
        // above the grid) is reported as a miss; a touch in the bottom margin is the last star.
        res = Math.min((int) Math.ceil((y - mt) / h), ROWS);
        if (res < 1) {
            res = -1;
        } else {
            res += 100;
        }
        return res;
    }

    /**
     * The layout is as wide as the field and centers the text inside it, so callers shift by half
     * the layout width to center it on a point. A width of zero or less falls back to 100 px.
     */
    private Layout createLabel(String text, float fieldWidth, TextPaint paint) {
        CharSequence labelTemp = new SpannableStringBuilder(text);
        int w = 100;
        if (fieldWidth > 0) {
            w = (int) fieldWidth;
        }
        return new StaticLayout(labelTemp, paint, w, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }

    /**
     * Four strokes run from the center to each edge midpoint, giving a cross whose bounds are
     * exactly w by h.
     */
    private Path createPlusPath(float w, float h) {
        Path res = new Path();

        res.moveTo(w / 2, h / 2);
        res.rLineTo(0, h / 2);
        res.moveTo(w / 2, h / 2);
        res.rLineTo(0, -(h / 2));

        res.moveTo(w / 2, h / 2);
        res.rLineTo(w / 2, 0);
        res.moveTo(w / 2, h / 2);
        res.rLineTo(-(w / 2), 0);
        res.close();

        return res;
    }

    /**
     * Converts density-independent pixels using the metrics captured in the constructor; the
     * constructor calls it for the default margin, so metrics must already be set by then.
     */
    private float dpToPx(float dp) {
        return dp * metrics.density;
    }

    /**
     * Fills the whole area inside the four paddings with the border color.
     */
    private void drawBorder(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(this.leftPadding,
                this.topPadding, w - this.rightPadding, h - this.bottomPadding, borderPaint);
    }

    /**
     * Draws ten white rounded fields centered in the star row below the divider. Each rectangle is
     * w-2m wide and w-2m-mb high, and is translated so its center meets the column center and the
     * row center.
     */
    private void drawExtraNumbersBackgroundLandscape(Canvas canvas, float hDivider) {
        float x;
        float y;
        float mb = bottomPadding + margin;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float w = ((float) getWidth() - ml - mr) / (float) (_COLUMNS);
        float h = getHeight() - hDivider - bottomPadding;
        // The corner radius scales with the board extent divided by both grid counts, so it
        // shrinks with smaller boards.
        float cornerRadius = (hDivider - leftPadding + margin) / _ROWS / _COLUMNS;
        float m = w / 30 / 2;
        RectF r = new RectF(m, m, w - m, w - m - mb);
        float t = h / 2 + hDivider - r.centerY();
        for (int i = 0; i < _COLUMNS; i++) {
            canvas.save();
            x = w * i + ml + w / 2 - r.centerX();
            y = t;
            canvas.translate(x, y);
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, fieldPaint);
            canvas.restore();
        }

    }

    /**
     * Splits the strip right of the divider into a plus column one third wide, followed by ten
     * rounded star fields, each centered on one board row.
     */
    private void drawExtraNumbersBackgroundPortrait(Canvas canvas, float xDivider) {
        float w = (float) getWidth() - xDivider - leftPadding;
        float plusW = getPlusWidth(w);
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float h = ((float) getHeight() - mt - mb) / (float) (ROWS);
        float m = w / 60 / 2;
        float cornerRadius = (xDivider - leftPadding + margin) / COLUMNS / ROWS;

        if (isMicroMode) {
            plusPaint.setStrokeWidth(2);
        }
        float desiredPlusW = plusW * 2 / 3;
        Path plus = createPlusPath(desiredPlusW, desiredPlusW);
        RectF plusBounds = new RectF();
        plus.computeBounds(plusBounds, false);

        canvas.save();
        // The cross is 2/3 of the plus column wide and offset by 1/6, leaving 1/6 on each side, so
        // it is centered horizontally and also vertically in the view.
        canvas.translate(xDivider + plusW / 6, getHeight() / 2 - plusBounds.height() / 2);
        canvas.drawPath(plus, plusPaint);
        canvas.restore();

        // Micro mode uses a larger inset for the star fields, so they come out narrower.
        if (isMicroMode) {
            m = w / 20 / 2;
        }

        // The rectangle's y position is cancelled by subtracting centerY in the translation below,
        // so only its size matters; it is half the strip wide minus the insets.
        RectF r = new RectF(m, mt + m, w / 2 - m, mt + h - m);
        float t = xDivider + plusW;

        for (int i = 0; i < ROWS; i++) {
            canvas.save();
            canvas.translate(t, i * h + mt + h / 2 - r.centerY());
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, fieldPaint);
            canvas.restore();
        }
    }

    /**
     * Draws the landscape 10 by 5 grid of white rounded fields, each inset by m on all sides with
     * a corner radius of one tenth of the field width.
     */
    private void drawFieldsLandscape(Canvas canvas, float hDivider) {
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float w = ((float) getWidth() - ml - mr) / (float) (_COLUMNS);
        float h = (hDivider - mt) / (float) (_ROWS);
        float cornerRadius = w / 10;
        float m = w / 30 / 2;

        for (int i = 0; i < _COLUMNS; i++) {
            for (int j = 0; j < _ROWS; j++) {
                RectF r = new RectF((i * w) + ml + m, j * h + mt + m, (i * w) + ml + w - m, j * h + mt + h - m);
                canvas.drawRoundRect(r, cornerRadius, cornerRadius, fieldPaint);
            }
        }
    }

    /**
     * Rows here use 2*mt, while touch mapping and labels use mt+mb, so the grids coincide only
     * when topPadding equals bottomPadding.
     */
    private void drawFieldsPortrait(Canvas canvas, float xDivider) {
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float w = ((xDivider - ml) / (float) (COLUMNS));
        float h = ((float) getHeight() - (2 * mt)) / (float) (ROWS);
        float cornerRadius = w / 10;
        float m = w / 30 / 2;

        if (isMicroMode) {
            m = w / 20;
        }
        for (int i = 0; i < COLUMNS; i++) {
            for (int j = 0; j < ROWS; j++) {
                RectF r = new RectF((i * w) + ml + m, j * h + mt + m, (i * w) + ml + w - m, j * h + mt + h - m);
                canvas.drawRoundRect(r, cornerRadius, cornerRadius, fieldPaint);
            }
        }

    }

    /**
     * Labels 1..50 run row by row, ten per row, matching the order of
     * calculateBoardNumberLandscape. The text size is half the column width, and the layout width
     * is the row height.
     */
    private void drawNumbersLandscape(Canvas canvas, float hDivider, float w) {
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float h = ((hDivider - mt) / (float) (_ROWS));
        float fieldWidth = (hDivider - mt) / ((float) _ROWS);
        float fieldHeight = w;
        numberPaint.setTextSize(fieldHeight / 2);

        float x;
        float y;
        int d = 0;
        for (int i = 0; i < _ROWS; i++) {
            for (int j = 0; j < _COLUMNS; j++) {
                canvas.save();
                d++;
                Layout label = createLabel(String.valueOf(d), fieldWidth, numberPaint);
                y = (i * h + mt + h / 2);
                x = j * w + ml + w / 2;
                canvas.translate(x - (label.getWidth() / 2), y - (label.getHeight() / 2));
                label.draw(canvas);
                canvas.restore();
            }
        }

    }

    /**
     * Labels follow the same row-major order as calculateBoardNumberPortrait. Micro mode raises
     * the text to h/1.5 and turns on fake bold, and that setting stays on the shared paint for
     * later draws.
     */
    private void drawNumbersPortrait(Canvas canvas, float xDivider, float h) {
        float y;
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float w = ((xDivider - ml) / (float) (COLUMNS));
        float fieldHeight = h;
        numberPaint.setTextSize(fieldHeight / 2);
        if (isMicroMode) {
            numberPaint.setTextSize(fieldHeight / 1.5f);
            numberPaint.setFakeBoldText(true);
        }
        float fieldWidth = (xDivider - ml) / ((float) COLUMNS);
        float x;
        int d = 0;
        for (int j = 0; j < ROWS; j++) {
            for (int i = 0; i < COLUMNS; i++) {
                canvas.save();
                d++;
                Layout label = createLabel(String.valueOf(d), fieldWidth, numberPaint);
                x = i * w + ml + w / 2;
                y = (j * h + mt + h / 2);
                canvas.translate(x - (label.getWidth() / 2), y - (label.getHeight() / 2));
                label.draw(canvas);
                canvas.restore();
            }
        }

    }

    /**
     * Draws only for non-empty overlayText, sized at 2/3 of the view height in portrait or half of
     * it in landscape. It is centered on the middle of the board area: the midpoint of border
     * along the board axis and the middle of the view on the other axis.
     */
    private void drawOverlay(Canvas canvas, float border) {
        if (!TextUtils.isEmpty(overlayText)) {
            float h = (getHeight() / (isPortrait ? 1.5f : 2));
            overlayPaint.setTextSize(h);
            canvas.save();
            Layout label = createLabel(overlayText, getWidth(), overlayPaint);
            float x = isPortrait ? (border / 2) : getWidth() / 2;
            float y = isPortrait ? (getHeight() / 2) : (border / 2);
            canvas.translate(x - (label.getWidth() / 2), y - (label.getHeight() / 2));
            label.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Walks 1..50 in label order and, for each selected number, draws selectedSymbol in r at that
     * field's top-left corner; the symbol must be set whenever anything is selected.
     */
    private void drawSelectedBoardLandscape(Canvas canvas, Rect r, float hDivider) {
        float x;
        float y;
        int d = 0;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float mt = topPadding + margin;
        float h = (hDivider - (topPadding + margin)) / (float) (_ROWS);
        float w = (float) (getWidth() - ml - mr) / _COLUMNS;
        for (int j = 0; j < _ROWS; j++) {
            for (int i = 0; i < _COLUMNS; i++) {
                d++;
                if (selected.containsKey(d)) {
                    canvas.save();
                    x = i * w + ml;
                    y = j * h + mt;
                    canvas.translate(x, y);
                    selectedSymbol.setBounds(r);
                    selectedSymbol.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    private void drawSelectedBoardPortrait(Canvas canvas, Rect r, float xDivider) {
        float x;
        float y;
        int d = 0;
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float ml = leftPadding + margin;
        float w = (xDivider - ml) / (float) COLUMNS;
        float h = ((float) getHeight() - mt - mb) / ROWS;
        for (int j = 0; j < ROWS; j++) {
            for (int i = 0; i < COLUMNS; i++) {
                d++;
                if (selected.containsKey(d)) {
                    canvas.save();
                    x = i * w + ml;
                    y = j * h + mt;
                    canvas.translate(x, y);
                    selectedSymbol.setBounds(r);
                    selectedSymbol.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Builds a single symbol rectangle the size of a field inset by w/60, truncated to whole
     * pixels, and uses it for both board and star selections.
     */
    private void drawSelectedLandscape(Canvas canvas, float hDivider) {
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float h = (hDivider - (topPadding + margin)) / (float) (_ROWS);
        float w = (float) (getWidth() - ml - mr) / _COLUMNS;
        float m = w / 60;
        Rect r = new Rect((int) m, (int) m, (int) (w - m), (int) (h - m));
        drawSelectedBoardLandscape(canvas, r, hDivider);
        drawSelectedStarsLandscape(canvas, r, hDivider);
    }

    private void drawSelectedPortrait(Canvas canvas, float xDivider) {
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float w = (xDivider - (leftPadding + margin)) / (float) COLUMNS;
        float h = ((float) getHeight() - mt - mb) / ROWS;
        float m = w / 60;
        Rect r = new Rect((int) m, (int) m, (int) (w - m), (int) (h - m));
        drawSelectedBoardPortrait(canvas, r, xDivider);
        drawSelectedStarsPortrait(canvas, r, xDivider);
    }

    /**
     * Star keys 101..110 map to columns 0..9; each symbol is centered on its column and on the
     * middle of the star row.
     */
    private void drawSelectedStarsLandscape(Canvas canvas, Rect r, float hDivider) {
        int d;
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float h = (float) getHeight() - hDivider - bottomPadding;
        float w = (float) (getWidth() - ml - mr) / _COLUMNS;
        float y = hDivider + h / 2;
        for (int k = 101; k <= 110; k++) {
            d = k - 101;
            if (selectedStars.containsKey(k)) {
                {
                    canvas.save();
                    float x = d * w + ml + w / 2 - r.centerX();
                    canvas.translate(x, y - r.centerY());
                    selectedSymbol.setBounds(r);
                    selectedSymbol.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Star keys 101..110 map to rows 0..9; each symbol is centered on its row and starts right
     * after the plus column, the same x offset the star labels use.
     */
    private void drawSelectedStarsPortrait(Canvas canvas, Rect r, float xDivider) {
        int d;
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float w = (float) getWidth() - xDivider - rightPadding;
        float h = ((float) getHeight() - mt - mb) / ROWS;
        float x = xDivider + w / 2;
        for (int k = 101; k <= 110; k++) {
            d = k - 101;
            if (selectedStars.containsKey(k)) {
                {
                    canvas.save();
                    float y = d * h + mt + h / 2 - r.centerY();
                    canvas.translate(xDivider + getPlusWidth(w), y);
                    selectedSymbol.setBounds(r);
                    selectedSymbol.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * The w argument is replaced with the column width. Labels are placed at h/1.9, a little below
     * the row center, and centered using the bounds of their single line.
     */
    private void drawStarNumbersLandscape(Canvas canvas, float hDivider, float w) {
        float ml = leftPadding + margin;
        float mr = rightPadding + margin;
        float h = getHeight() - hDivider - bottomPadding;
        w = (float) (getWidth() - ml - mr) / _COLUMNS;
        float x;
        float y = hDivider + h / (1.9f);
        numberPaint.setTextSize(w / 2);
        for (int i = 0; i < _COLUMNS; i++) {
            canvas.save();
            Layout label = createLabel(String.valueOf(i + 1), w, numberPaint);
            Rect r = new Rect();
            label.getLineBounds(0, r);
            x = (i * w + ml + w / 2) - r.centerX();
            canvas.translate(x, y - r.centerY());
            label.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Labels 1..10 are laid out at half the strip width and shifted past the plus column, so each
     * one sits over its star field background.
     */
    private void drawStarNumbersPortrait(Canvas canvas, float xDivider, float h) {
        float y;
        float mt = topPadding + margin;
        float mb = bottomPadding + margin;
        float w = (float) getWidth() - xDivider - rightPadding;
        h = ((float) getHeight() - mt - mb) / ROWS;
        float x = xDivider + w / 2;
        numberPaint.setTextSize(h / 2);
        if (isMicroMode) {
            numberPaint.setTextSize(h / 1.6f);
            numberPaint.setFakeBoldText(true);
        }
        for (int i = 0; i < ROWS; i++) {
            canvas.save();
            Layout label = createLabel(String.valueOf(i + 1), w / 2, numberPaint);
            Rect r = new Rect();
            label.getLineBounds(0, r);
            y = (i * h + mt + h / 2) - r.centerY();
            canvas.translate(xDivider + getPlusWidth(w), y);
            label.draw(canvas);
            canvas.restore();
        }


    }

    /**
     * Strip fields are plain rectangles. In micro mode the inset is rounded to whole pixels but
     * kept at 0.5 or more, so neighbouring fields stay visibly separated.
     */
    private void drawStripFields(Canvas canvas, float xDivider) {
        float mt = topPadding + margin;
        float ml = leftPadding + margin;
        float w = ((xDivider - ml) / (float) (COLUMNS));
        float h = ((float) getHeight() - (2 * mt)) / (float) (ROWS);
        float m = w / 30 / 2;

        if (isMicroMode) {
            m = Math.round(w / 20);
            if (m < 0.5f) {
                m = 0.5f;
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            for (int j = 0; j < ROWS; j++) {
                RectF r = new RectF(
                        (i * w) + ml + m,
                        j * h + mt + m,
                        (i * w) + ml + w - m,
                        j * h + mt + h - m);
                canvas.drawRect(r, fieldPaint);
            }
        }

    }

    /**
     * The plus column takes one third of the star strip width that callers pass in.
     */
    private float getPlusWidth(float w) {
        return w * 1 / 3;
    }

    /**
     * Receives fresh copies after every change: board numbers 1..50 and stars as 1-based values.
     */
    public interface OnSelectedNumberListener {
        void onSelected(Set<Integer> selected, Set<Integer> starsSelected);
    }

    /**
     * onFling and onScroll return false, so only a tap makes the detector report a handled event.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * performClick runs for any tap while the view is clickable, even when editing is off. A
         * tap can add at most 5 numbers and 2 stars; a tap past either limit changes nothing, but
         * tapping a selected entry still removes it. The setters don't apply these limits.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isClickable) {
                performClick();
            }
            if (!isEditable) {
                return false;
            }
            int x = calculateNumber(e.getX(), e.getY());
            if (x < 1) {
                return true;
            }
            boolean s;
            if (x <= ROWS * COLUMNS) {
                // s is true when the number is missing from the map or maps to false, meaning the
                // tap should select it.
                s = !((selected.get(x) != null) && selected.get(x));
                if (!s) {
                    selected.remove(x);
                } else {
                    if (selected.size() >= 5) {
                        return true;
                    }
                    selected.put(x, true);
                }
                postInvalidate();
                if (selectedListener != null) {
                    selectedListener.onSelected(getSelectedNumbersSet(), getSelectedStarsSet());
                }
            } else {
                s = !((selectedStars.get(x) != null) && selectedStars.get(x));
                if (!s) {
                    selectedStars.remove(x);
                } else {
                    if (selectedStars.size() >= 2) {
                        return true;
                    }
                    selectedStars.put(x, true);
                }
                postInvalidate();
                if (selectedListener != null) {
                    selectedListener.onSelected(getSelectedNumbersSet(), getSelectedStarsSet());
                }
            }
            return true;
        }
    }

    /**
     * Carries both selection maps and the border color through a Parcel, packed in a Bundle as
     * Serializable values.
     */
    static class SavedState extends BaseSavedState {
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
        public static final String SELECTED_STARS_KEY = "selectedStars";
        public static final String BORDER_COLOR_KEY = "borderColor";
        HashMap<Integer, Boolean> selected;
        HashMap<Integer, Boolean> selectedStars;
        int borderColor;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the Bundle in the same order writeToParcel writes it; if no Bundle is present, the
         * maps stay null and the color stays 0.
         */
        private SavedState(Parcel in) {
            super(in);
            Bundle b = in.readBundle();
            if (b != null) {
                this.selected = (HashMap<Integer, Boolean>) b.getSerializable(SELECTED_KEY);
                this.selectedStars = (HashMap<Integer, Boolean>) b.getSerializable(SELECTED_STARS_KEY);
                this.borderColor = b.getInt(BORDER_COLOR_KEY);
            }
        }

        /**
         * The superclass state must be written first, because the Parcel constructor reads it
         * first and then the Bundle.
         */
        @Override
        public void writeToParcel(@NotNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            Bundle b = new Bundle();
            b.putSerializable(SELECTED_KEY, this.selected);
            b.putSerializable(SELECTED_STARS_KEY, this.selectedStars);
            b.putInt(BORDER_COLOR_KEY, this.borderColor);
            out.writeBundle(b);
        }
    }

}
