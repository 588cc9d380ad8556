/*
 * Frame layout that paints a filled background shape, rounded on chosen sides, in one colour when
 * idle and another when pressed. readAttributes takes the colours, a side mask, a radius and four
 * insets from the RoundedCorner styleable and stores them in fields. drawContent reads those
 * fields on every draw and picks the colour from isPressed(). It paints a rounded strip along each
 * flagged side, then a rectangle that fills the space between the strips. dispatchSetPressed
 * forces a repaint when the pressed state changes, and setNormalColor swaps both colours at
 * runtime.
 */
package com.valravan.newcolorus.common.widget.roundedcorner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class RoundedFrameLayout extends BaseFrameLayout {

    /**
     * Side mask tested with AndroidUtils.hasFlag in drawContent; the attribute default 15 sets all
     * four side bits.
     */
    private int corners;
    /**
     * Seeded from the scaled attribute in readAttributes, but drawContent recomputes radius and
     * height from the view height before using them as corner radius and strip thickness.
     */
    private int radius;
    private int height;
    /**
     * Resolved ARGB colour values, not resource ids.
     */
    private int normalColor;
    private int pressedColor;
    /**
     * Scaled insets that pull the painted area in from each edge of the view.
     */
    private int leftInset;
    private int topInset;
    private int rightInset;
    private int bottomInset;

    public RoundedFrameLayout(Context context) { this(context, null); }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // With no attribute set, every field keeps its int default of 0: no sides flagged, zero
        // insets and colour 0.
        if(attrs == null) return;

        final Context context = getContext();
        final TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);

        final int defNormalColor = attributes.getResourceId(2, R.color.white);
        // -1 is the sentinel for an absent colour resource and is checked below.
        final int normalColor = attributes.getResourceId(3, -1);
        final int pressedColor = attributes.getResourceId(4, -1);
        final boolean autoGenPressed = attributes.getBoolean(14, false);
        final int corners = attributes.getInt(0, 15);
        final int outsideRadius = attributes.getInt(7, 0);
        final int insideLeft = attributes.getInt(6, 0);
        final int insideTop = attributes.getInt(13, 0);
        final int insideRight = attributes.getInt(8, 0);
        final int insideBottom = attributes.getInt(1, 0);

        attributes.recycle();

        // The explicit colours are used only when both are present; setting just one of them falls
        // back to the default colour for both states.
        if(normalColor != -1 && pressedColor != -1) {
            this.normalColor = ContextCompat.getColor(getContext(), normalColor);
            this.pressedColor = ContextCompat.getColor(getContext(), pressedColor);
        } else {
            this.normalColor = ContextCompat.getColor(getContext(), defNormalColor);
            // When autoGenPressed is set, the pressed colour is a darkened copy of the default
            // colour; otherwise both states share the same colour.
            this.pressedColor =  (autoGenPressed) ?
                    AndroidUtils.darkenColor((ContextCompat.getColor(getContext(), defNormalColor))) : ContextCompat.getColor(getContext(), defNormalColor);
        }
        this.corners = corners;
        // The radius and all four insets are attribute integers passed through the same
        // ScreenScaler.scaleHeight call.
        radius = ScreenScaler.getInstance().scaleHeight(outsideRadius);
        height = radius * 2;
        leftInset = ScreenScaler.getInstance().scaleHeight(insideLeft);
        topInset = ScreenScaler.getInstance().scaleHeight(insideTop);
        rightInset = ScreenScaler.getInstance().scaleHeight(insideRight);
        bottomInset = ScreenScaler.getInstance().scaleHeight(insideBottom);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    /**
     * Example with w = 200, h = 60, no insets and only flag 1. The left strip spans x 0 to 60 and
     * is rounded with radius 30. centerLeft moves to 30, and the centre rectangle covers x 30 to
     * 200 at full height. The result has a round left end and a square right end.
     */
    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

        // The radius is tied to the height left between the top and bottom insets: h = 60 with no
        // insets gives end caps of radius 30 and width 60, whatever outsideRadius was.
        radius = (h - topInset - bottomInset) / 2;
        // The strip thickness equals the whole inner height, so a left or right strip is a square
        // that radius turns into a full circle.
        height = h - topInset - bottomInset;

        Paint paint;
        float insideLeft;
        float insideTop;
        float insideRight;
        float insideBottom;
        float centerLeft;
        float centerTop;
        float centerRight;

        // A new Paint is built on every draw; the only state it carries is the colour chosen here.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if(isPressed()) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }

        insideLeft = leftInset;
        insideTop = topInset;
        insideRight = w - rightInset;
        insideBottom = h - bottomInset;

        /* Draw Rounded Corner (flags: 1 left, 2 top, 4 right, 8 bottom) */
        centerLeft = insideLeft;
        if(AndroidUtils.hasFlag(corners, 1)) {
            canvas.drawRoundRect(new RectF(insideLeft, insideTop, insideLeft + height, insideBottom), radius, radius, paint);
            // Each flagged side moves the matching centre edge inward by radius, to the middle of
            // its strip. The centre then covers the strip's straight half and leaves its rounded
            // half showing.
            centerLeft += radius;
        }
        centerTop = insideTop;
        if(AndroidUtils.hasFlag(corners, 2)) {
            canvas.drawRoundRect(new RectF(insideLeft, insideTop, insideRight, insideTop + height), radius, radius, paint);
            centerTop += radius;
        }
        centerRight = insideRight;
        if(AndroidUtils.hasFlag(corners, 4)) {
            canvas.drawRoundRect(new RectF(insideRight - height, insideTop, insideRight, insideBottom), radius, radius, paint);
            centerRight -= radius;
        }
        if(AndroidUtils.hasFlag(corners, 8)) {
            canvas.drawRoundRect(new RectF(insideLeft, insideBottom - height, insideRight, insideBottom), radius, radius, paint);
            // insideBottom becomes the centre's bottom edge. It is lowered only after the left,
            // right and bottom strips have been drawn with the full value.
            insideBottom -= radius;
        }

        /* Draw Center */
        canvas.drawRect(new RectF(centerLeft, centerTop, centerRight, insideBottom), paint);
    }

    @Override
    public void onValueChanged(int alphaValue) {
        super.onValueChanged(alphaValue);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Invalidates on every pressed-state change so drawContent repaints with the matching colour.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        invalidate();
    }

    /**
     * Takes an already resolved colour value, not a resource id. It resets the mask to all sides,
     * dropping any corners attribute, and darkens the pressed colour only when isAutoPressed is
     * true.
     */
    public void setNormalColor(int color, boolean isAutoPressed) {
        /* round all four corners */
        this.corners = 15;

        this.normalColor = color;
        pressedColor = isAutoPressed ? AndroidUtils.darkenColor(color) : color;
        invalidate();
    }
}
