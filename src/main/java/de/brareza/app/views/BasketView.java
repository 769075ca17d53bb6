/*
 * Draws a fixed-size square icon made of a basket drawable inset inside an outer square, with a
 * filled circular badge at its upper right that shows a positive count. The static instance()
 * factory is the only way to build one, and it returns null when the isLiteVersion boolean
 * resource is true. setValue stores the count and schedules a redraw. onTouchEvent records whether
 * a press is in progress so that onDraw can pick the background. onMeasure always reports outer by
 * outer pixels.
 */
package de.brareza.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.brareza.app.R;

import org.jetbrains.annotations.NotNull;

public class BasketView extends View {

    /**
     * Base sizes in dp; the constructor multiplies them by display density, so at density 2 outer
     * is 96 px, inner 64 px and margin (96 - 64) / 2 = 16 px.
     */
    private static final int OUTER_BASE_SIZE = 48;
    private static final int INNER_BASE_SIZE = 32;
    private final Drawable basket;
    private final int badgeColor;
    private final Paint badgePaint;
    private final PointF badgeCenter;
    private final float outer, inner, margin;
    private final TextPaint textPaint;

    /**
     * Count shown in the badge; onDraw draws the badge only when this is above zero, so 0 or a
     * negative value hides it.
     */
    private int value;

    /**
     * True while a press is down or moving, false after any other action; onDraw reads it to
     * choose the background.
     */
    private boolean actionDown;

    @Nullable
    public static BasketView instance(Context context) {
        // Callers must handle the null result when the boolean resource is set.
        boolean isLite = context.getResources().getBoolean(R.bool.isLiteVersion);
        return isLite ? null : new BasketView(context);
    }

    private BasketView(Context context) {
        this(context, null, 0);
    }

    private BasketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BasketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        assert res != null;
        outer = OUTER_BASE_SIZE * res.getDisplayMetrics().density;
        inner = INNER_BASE_SIZE * res.getDisplayMetrics().density;
        margin = (outer - inner) / 2;

        actionDown = false;

        basket = res.getDrawable(R.drawable.actionbar_shop_w_margin);

        badgeColor = res.getColor(R.color.basket_indicator_background);
        badgePaint = new Paint();
        badgePaint.setDither(true);
        badgePaint.setColor(badgeColor);
        badgePaint.setShadowLayer(4 * getResources().getDisplayMetrics().density, 0, 0, 0);
        badgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        badgePaint.setAntiAlias(true);
        // The badge centre sits three quarters across and one quarter down the inner square; at
        // density 2 that is (16 + 48, 16 + 16) = (64, 32), and with radius inner / 4 = 16 the
        // circle's top touches y = 16 and its right edge reaches x = 80, the inner square's
        // corner.
        badgeCenter = new PointF(margin + inner * 3 / 4, margin + inner * 1 / 4);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(4 * textPaint.density, 0, 0, Color.BLACK);
        textPaint.setTextSize(10 * textPaint.density);

        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        // The masked action drops pointer-index bits, so multi-touch down and move events are
        // matched too.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                actionDown = true;
                break;
            default:
                actionDown = false;
        }
        // Redraws so the background follows the press state; delegating to super keeps the click
        // handling enabled by setClickable(true).
        postInvalidate();

        return super.onTouchEvent(event);
    }

    public void setValue(int value) {
        this.value = value;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is chosen on every draw from the press flag rather than in the touch
        // handler.
        if (actionDown) {
            setBackgroundResource(R.color.normal_item_background);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }

        // The basket fills only the inner square, leaving margin on every side inside the outer
        // measured size.
        basket.setBounds((int) margin,
                (int) margin,
                (int) (margin + inner),
                (int) (margin + inner));
        basket.draw(canvas);

        if (value > 0) {
            canvas.drawCircle(badgeCenter.x, badgeCenter.y, inner / 4, badgePaint);

            Layout label = createLabel(value);
            // StaticLayout draws from its top-left corner, so the canvas is shifted by half the
            // label's width and height to centre the text on the badge.
            canvas.translate(badgeCenter.x - label.getWidth() / 2, badgeCenter.y - label.getHeight() / 2);
            label.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the view always asks for the density-scaled outer
        // square.
        setMeasuredDimension((int) outer, (int) outer);
    }

    private Layout createLabel(int val) {
        // The layout width is the text's desired width rounded up, so a number such as 12 stays on
        // a single centred line.
        SpannableStringBuilder labelTemp = new SpannableStringBuilder(String.valueOf(val));
        return new StaticLayout(
                labelTemp, textPaint, (int) Math.ceil(
                Layout.getDesiredWidth(labelTemp, textPaint)),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }
}
