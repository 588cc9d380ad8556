/*
 * Paints a rounded background in drawForeground over this resizing text view, with the rounded
 * corners chosen by a flag mask. readAttributes resolves the RoundedCorner styled attributes into
 * normal and pressed colours, corner flags, and a ScreenScaler-scaled radius and margins.
 * drawForeground builds one closed path from these values on each draw. dispatchSetPressed
 * invalidates on press changes, so the fill follows isPressed(). setColors and setColorsAndFlags
 * change the colours, radius and flags at runtime and trigger a repaint.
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
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class RoundedCornerTextView extends ResizeTextView
{
    // Layout
    private int cornerFlags;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    // Background - Color
    private int normalColor;
    /**
     * Colour used while isPressed() is true. It equals normalColor unless darkening or an explicit
     * pressed resource applies.
     */
    private int pressedColor;

    // Background - Corner
    private int radius;
    private int doubleRadius;


    //region Constructor
    public RoundedCornerTextView(Context context)
    {
        this(context, null);
    }

    public RoundedCornerTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    //endregion

    //region Initialize
    @Override
    public void initialize(AttributeSet attrs)
    {
        super.initialize(attrs);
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

        // With no attribute set the flags, colours, radius and margins all stay 0, which gives a
        // transparent box with square corners.
        if (attrs == null)
            return;

        TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);
        int fillColor = ta.getResourceId(2, R.color.white);
        int fillColorNormal = ta.getResourceId(3, -1);
        int fillColorPressed = ta.getResourceId(4, -1);
        boolean fillColorPressedDarken = ta.getBoolean(14, false);
        // When the attribute is absent the mask defaults to 15, so all four corners are rounded.
        int flags = ta.getInt(0, 15);

        int radius = ta.getInt(7, 0);
        int marginLeft = ta.getInt(6, 0);
        int marginTop = ta.getInt(13, 0);
        int marginRight = ta.getInt(8, 0);
        int marginBottom = ta.getInt(1, 0);
        ta.recycle();

        // The explicit normal and pressed resources are used only as a pair. If either is missing,
        // both colours come from fillColor, and the pressed one is darkened only when the darken
        // flag is set.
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
        // The radius and margins are scaled through ScreenScaler.scaleHeight before drawForeground
        // uses them.
        this.radius = ScreenScaler.getInstance().scaleHeight(radius);
        this.doubleRadius = this.radius * 2;
        this.marginLeft = ScreenScaler.getInstance().scaleHeight(marginLeft);
        this.marginTop = ScreenScaler.getInstance().scaleHeight(marginTop);
        this.marginRight = ScreenScaler.getInstance().scaleHeight(marginRight);
        this.marginBottom = ScreenScaler.getInstance().scaleHeight(marginBottom);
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

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The pressed state is read at draw time, so the invalidate in dispatchSetPressed is
        // enough to switch colours.
        if (isPressed())
            paint.setColor(pressedColor);
        else
            paint.setColor(normalColor);

        // The box runs from the view origin to width - marginRight and height - marginBottom.
        // Example: a 120 x 50 view with marginRight 6 and marginBottom 4 gives a box of 0..114 x
        // 0..46.
        float left = 0;
        float top = 0;
        float right = width - marginRight;
        float bottom = height - marginBottom;

        Path path = new Path();

        // Flags mark rounded sides: 1 left, 2 top, 4 right, 8 bottom; a corner is rounded if either adjoining side is
        boolean topLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean topRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean bottomRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 8);
        boolean bottomLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 8);

        // The path goes clockwise from the top-left. Each rounded corner is a cubic whose first
        // control point is its start and whose second is the sharp corner, meeting the next side
        // radius away.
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
            path.cubicTo(right - radius, top, right, top, right, marginTop + radius);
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
        // close draws the final left edge back to the starting point, and the path is filled with
        // the chosen colour.
        path.close();

        canvas.drawPath(path, paint);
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
    public void setColors(int fillColorNormal, int radius, boolean fillColorPressedDarken)
    {
        // Colours and radius are stored as given, with no resource lookup or ScreenScaler scaling,
        // and take effect on the next draw.
        this.normalColor = fillColorNormal;
        this.pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(fillColorNormal) : fillColorNormal;
        this.radius = radius;

        this.invalidate();
    }

    public void setColorsAndFlags(int fillColorNormal, int radius, boolean fillColorPressedDarken, int flags)
    {
        // Works like setColors but also replaces the flag mask, which changes which corners the
        // next drawForeground rounds.
        this.normalColor = fillColorNormal;
        this.pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(fillColorNormal) : fillColorNormal;
        this.radius = radius;
        this.cornerFlags = flags;

        this.invalidate();
    }
    //endregion
}
