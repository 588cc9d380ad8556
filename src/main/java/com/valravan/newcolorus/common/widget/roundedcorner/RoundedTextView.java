/*
 * Text view, built on ResizeTextView, that paints a pressed-aware fill with rounded ends using the
 * same attribute indices and drawing steps as RoundedFrameLayout. readAttributes resolves the
 * colours and scales the radius and insets from the RoundedCorner styleable into fields.
 * drawForeground reads those fields on each draw and paints a rounded strip per flagged side plus
 * a centre rectangle in the colour chosen by isPressed(). dispatchSetPressed invalidates so a
 * press repaints. No setter exists here, so the colours and side mask come only from attributes.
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
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class RoundedTextView extends ResizeTextView {
    /**
     * Side mask read with attribute default 15, which covers all four side bits tested in
     * drawForeground.
     */
    private int corners;
    private int radius;
    private int height;
    /**
     * ARGB values resolved through ContextCompat.getColor.
     */
    private int normalColor;
    private int pressedColor;
    /**
     * Scaled insets measured inward from each view edge.
     */
    private int leftInset;
    private int topInset;
    private int rightInset;
    private int bottomInset;

    public RoundedTextView(Context context) {
        this(context, null);
    }

    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // A null attribute set leaves every field at 0, so the mask selects no side and the fill
        // colour is 0.
        if(attrs == null) return;

        final Context context = getContext();
        final TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);

        final int defNormalColor = attributes.getResourceId(2, R.color.white);
        // -1 stands for an absent colour resource.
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

        // Both explicit colours must be set to be used; if either is missing, the default colour,
        // white unless overridden, drives both states.
        if(normalColor != -1 && pressedColor != -1) {
            this.normalColor = ContextCompat.getColor(getContext(), normalColor);
            this.pressedColor = ContextCompat.getColor(getContext(), pressedColor);
        } else {
            this.normalColor = ContextCompat.getColor(getContext(), defNormalColor);
            // The pressed colour is either a darkened copy of the default colour or identical to
            // it, depending on autoGenPressed.
            this.pressedColor =  (autoGenPressed) ?
                AndroidUtils.darkenColor((ContextCompat.getColor(getContext(), defNormalColor))) : ContextCompat.getColor(getContext(), defNormalColor);
        }
        this.corners = corners;
        // The radius and all four insets use the same scaleHeight conversion.
        radius = ScreenScaler.getInstance().scaleHeight(outsideRadius);
        height = radius * 2;
        leftInset = ScreenScaler.getInstance().scaleHeight(insideLeft);
        topInset = ScreenScaler.getInstance().scaleHeight(insideTop);
        rightInset = ScreenScaler.getInstance().scaleHeight(insideRight);
        bottomInset = ScreenScaler.getInstance().scaleHeight(insideBottom);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);
    }

    /**
     * Example with w = 120, h = 40, no insets and flags 1 and 4. The left strip spans x 0 to 40
     * and the right strip x 80 to 120, each with radius 20. The centre rectangle then runs from x
     * 20 to 100 at full height, giving a pill shape.
     */
    @Override
    public void drawForeground(Canvas canvas, int w, int h) {
        super.drawForeground(canvas, w, h);

        // These overwrite the scaled radius and height read from attributes on every draw, so the
        // ends are always half the height left between the top and bottom insets. For example,
        // h = 40 with no insets gives radius 20 and each end cap 40 wide.
        radius = (h - topInset - bottomInset) / 2;
        // The thickness is the full inner height, so side strips form circles and top or bottom
        // strips round their whole ends.
        height = h - topInset - bottomInset;

        Paint paint;
        float insideLeft;
        float insideTop;
        float insideRight;
        float insideBottom;
        float centerLeft;
        float centerTop;
        float centerRight;

        // A new anti-aliased Paint on every draw, coloured by the current pressed state.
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
            // Pulling the centre edge to the middle of the strip makes the centre overlap only the
            // strip's flat half.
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
            // The centre bottom is raised only after every strip that needs the full insideBottom
            // has been drawn.
            insideBottom -= radius;
        }

        /* Draw Center */
        canvas.drawRect(new RectF(centerLeft, centerTop, centerRight, insideBottom), paint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Repaints on press changes so drawForeground's isPressed() check picks the other colour.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        invalidate();
    }
}
