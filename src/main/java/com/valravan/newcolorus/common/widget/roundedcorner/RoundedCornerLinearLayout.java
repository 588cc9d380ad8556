/*
 * Paints a rounded box, with an optional drop shadow and stroke, in drawForeground over this
 * linear layout, inset by margins. readAttributes resolves the RoundedCorner styled attributes
 * into colours, a corner flag mask and ScreenScaler-scaled sizes. drawForeground then paints
 * shadow, stroke and fill, each through drawRoundedPath, which turns cornerFlags into one closed
 * path. setPadding reserves the stroke width on every side and the shadow width on the right and
 * bottom. dispatchSetPressed invalidates on each press change, so the fill switches between
 * normalColor and pressedColor.
 */
package com.valravan.newcolorus.common.widget.roundedcorner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class RoundedCornerLinearLayout extends BasicLinearLayout
{
    // Layout
    private int cornerFlags;
    /**
     * Scaled insets from the view edges to the outer edge of the stroke. They are 0 when no
     * attribute set is given.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    // Background - Color
    private int normalColor;
    private int pressedColor;

    // Background - Corner
    private int radius;
    private int doubleRadius;

    // Background - Stroke
    private int strokeColor;
    /**
     * Outline thickness after scaling. At 0 the stroke pass in drawForeground is skipped.
     * setPadding also adds it to every side.
     */
    private int strokeWidth;

    // Background - Shadow
    private int shadowColor;
    /**
     * Distance the shadow is shifted right and down. At 0 the shadow pass is skipped. setPadding
     * also adds it to the right and bottom padding.
     */
    private int shadowWidth;


    //region Constructor
    public RoundedCornerLinearLayout(Context context)
    {
        this(context, null);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    //endregion

    //region Initialize
    @Override
    public void initialize(AttributeSet attrs)
    {
        super.initialize(attrs);

        // Children are not clipped to the padding area, which here includes the stroke and shadow
        // space that setPadding adds.
        this.setClipToPadding(false);
    }

    @Override
    public void setupAppearance()
    {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs)
    {
        super.readAttributes(attrs);

        // With no attribute set every field stays 0. Flags 0 gives square corners, the colours are
        // transparent, and the stroke and shadow passes are skipped.
        if (attrs == null)
            return;

        TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);
        int fillColor = ta.getResourceId(2, R.color.white);
        int fillColorNormal = ta.getResourceId(3, -1);
        int fillColorPressed = ta.getResourceId(4, -1);
        boolean fillColorPressedDarken = ta.getBoolean(14, false);
        int flags = ta.getInt(0, 15);

        int radius = ta.getInt(7, 0);
        int marginLeft = ta.getInt(6, 0);
        int marginTop = ta.getInt(13, 0);
        int marginRight = ta.getInt(8, 0);
        int marginBottom = ta.getInt(1, 0);
        // Stroke and shadow colours default to the black and shadow colour resources. Their widths
        // default to 0, so neither layer draws unless a width is set.
        int strokeColor = ta.getResourceId(11, R.color.black);
        int strokeWidth = ta.getInt(12, 0);
        int shadowColor = ta.getResourceId(9, R.color.shadow);
        int shadowWidth = ta.getInt(10, 0);
        ta.recycle();

        // As in the other rounded widgets, explicit normal and pressed colours are used only as a
        // pair. Otherwise both come from fillColor, with optional darkening for the pressed
        // colour.
        if (fillColorNormal == -1 || fillColorPressed == -1)
        {
            normalColor = ContextCompat.getColor(getContext(), fillColor);
            pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(ContextCompat.getColor(getContext(), fillColor)) : ContextCompat.getColor(getContext(), fillColor);
        }
        else
        {
            normalColor = ContextCompat.getColor(getContext(), fillColorNormal);
            pressedColor = ContextCompat.getColor(getContext(), fillColorPressed);
        }

        cornerFlags = flags;
        this.radius = ScreenScaler.getInstance().scaleHeight(radius);
        this.doubleRadius = this.radius * 2;
        this.marginLeft = ScreenScaler.getInstance().scaleHeight(marginLeft);
        this.marginTop = ScreenScaler.getInstance().scaleHeight(marginTop);
        this.marginRight = ScreenScaler.getInstance().scaleHeight(marginRight);
        this.marginBottom = ScreenScaler.getInstance().scaleHeight(marginBottom);
        // Stroke and shadow colours are resolved from resource IDs. Their widths are scaled the
        // same way as the margins.
        this.strokeColor = ContextCompat.getColor(getContext(), strokeColor);
        this.strokeWidth = ScreenScaler.getInstance().scaleHeight(strokeWidth);
        this.shadowColor = ContextCompat.getColor(getContext(), shadowColor);
        this.shadowWidth = ScreenScaler.getInstance().scaleHeight(shadowWidth);
    }

    @Override
    public void setupViews()
    {
        super.setupViews();
    }

    @Override
    public void setupData()
    {
        super.setupData();
    }

    @Override
    public void setupListeners()
    {
        super.setupListeners();
    }
    //endregion

    //region Resize
    @Override
    public void onLayoutSize(int width, int height)
    {
        super.onLayoutSize(width, height);
    }
    //endregion

    //region Draw
    @Override
    public void drawForeground(Canvas canvas, int width, int height)
    {
        super.drawForeground(canvas, width, height);

        // Margin + Stroke
        float left = marginLeft + strokeWidth;
        float top = marginTop + strokeWidth;
        // The right and bottom edges also give up shadowWidth so the shifted shadow stays inside
        // the view. Example: width 100, no margins, stroke 2, shadow 4 gives left 2 and right 94.
        float right = width - marginRight - strokeWidth - shadowWidth;
        float bottom = height - marginBottom - strokeWidth - shadowWidth;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw Shadow
        if (shadowWidth > 0)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(shadowColor);
            // The shadow box is the stroke box grown by strokeWidth and moved by shadowWidth. With
            // the example numbers it runs from x 4 to x 100, which is width - marginRight. The
            // shadow is drawn first so the stroke and fill paint over it.
            this.drawRoundedPath(canvas, paint, left - strokeWidth + shadowWidth, top - strokeWidth + shadowWidth, right + strokeWidth + shadowWidth, bottom + strokeWidth + shadowWidth);
        }

        // Draw Stroke
        if (strokeWidth > 0)
        {
            // Android centres a stroke on its path, so half of strokeWidth falls outside the box.
            // The fill pass that follows is drawn over the same path.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            this.drawRoundedPath(canvas, paint, left, top, right, bottom);
        }

        // Draw Fill
        paint.setStyle(Paint.Style.FILL);
        if (isPressed())
        {
            paint.setColor(pressedColor);
        }
        else
        {
            paint.setColor(normalColor);
        }

        this.drawRoundedPath(canvas, paint, left, top, right, bottom);
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();
    }

    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        super.dispatchSetPressed(pressed);

        this.invalidate();
    }
    //endregion

    //region User Methods
    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        // Adds stroke space on every side, and shadow space on the right and bottom, to whatever
        // padding is requested. It uses the widths held at the moment of the call, so changing
        // them later does not re-pad.
        super.setPadding
                (
                        left + strokeWidth,
                        top + strokeWidth,
                        right + strokeWidth + shadowWidth,
                        bottom + strokeWidth + shadowWidth
                );
    }

    /**
     * Colour and radius are stored as given, with no resource lookup or ScreenScaler scaling.
     * drawRoundedPath reads only radius, so the new value takes effect on the next draw.
     */
    public void setColors(int fillColorNormal, int radius, boolean fillColorPressedDarken)
    {
        this.normalColor = fillColorNormal;
        this.pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(fillColorNormal) : fillColorNormal;
        this.radius = radius;

        this.invalidate();
    }

    /**
     * Works like setColors but also replaces cornerFlags, which changes which corners
     * drawRoundedPath rounds on the next draw.
     */
    public void setColorsAndFlags(int fillColorNormal, int radius, boolean fillColorPressedDarken, int flags)
    {
        this.normalColor = fillColorNormal;
        this.pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(fillColorNormal) : fillColorNormal;
        this.radius = radius;
        this.cornerFlags = flags;

        this.invalidate();
    }
    //endregion

    //region Private Methods
    private void drawRoundedPath(Canvas canvas, Paint paint, float left, float top, float right, float bottom)
    {
        // Builds one closed path clockwise from the top-left corner. Each corner is either a curve
        // or a sharp point, depending on cornerFlags.
        Path path = new Path();

        // Flags mark rounded sides: 1 left, 2 top, 4 right, 8 bottom; a corner is rounded if either adjoining side is
        boolean topLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean topRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean bottomRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 8);
        boolean bottomLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 8);

        // A rounded corner is a cubic whose first control point repeats its start point and whose
        // second is the sharp corner. The curve therefore bends toward the corner and meets each
        // side radius away from it. Example: flags 2 rounds the top-left and top-right corners
        // only, and flags 0 gives a plain rectangle.
        if (topLeftRounded)
        {
            path.moveTo(left, top + radius);
            path.cubicTo(left, top + radius, left, top, left + radius, top);
        }
        else
        {
            path.moveTo(left, top);
        }

        if (topRightRounded)
        {
            path.lineTo(right - radius, top);
            path.cubicTo(right - radius, top, right, top, right, top + radius);
        }
        else
        {
            path.lineTo(right, top);
        }

        if (bottomRightRounded)
        {
            path.lineTo(right, bottom - radius);
            path.cubicTo(right, bottom - radius, right, bottom, right - radius, bottom);
        }
        else
        {
            path.lineTo(right, bottom);
        }

        if (bottomLeftRounded)
        {
            path.lineTo(left + radius, bottom);
            path.cubicTo(left + radius, bottom, left, bottom, left, bottom - radius);
        }
        else
        {
            path.lineTo(left, bottom);
        }
        // close draws the last edge back up to the starting point on the left side.
        path.close();

        // The path is drawn with whatever style and colour the caller set on the paint, so one
        // routine serves the shadow, stroke and fill passes.
        canvas.drawPath(path, paint);
    }
    //endregion
}
