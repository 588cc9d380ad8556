/*
 * Draws a filled background with rounded corners behind this frame layout's content, inset from
 * the view edges by four margins. readAttributes turns the RoundedCorner styled attributes into
 * colours, a corner flag mask and ScreenScaler-scaled sizes, and drawContent reads them on every
 * paint. drawContent picks the pressed or normal colour from isPressed(). dispatchSetPressed
 * invalidates on each press change, so the view repaints in the other colour. setColors replaces
 * the colours and the radius at runtime.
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

/**
 * Paints a rounded background in drawContent, inset by the margins. Flags select which sides
 * get rounded corners; 15 rounds all four corners in a single round rect.
 */
public class RoundedCornerFrameLayout extends BaseFrameLayout
{
    // Layout
    private int cornerFlags;
    /**
     * Insets, after ScreenScaler scaling, between each view edge and the painted background. They
     * stay 0 when the view is built without an attribute set.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    // Background - Color
    private int normalColor;
    /**
     * Colour drawContent uses while isPressed() is true. It equals normalColor unless darkening or
     * an explicit pressed resource applies.
     */
    private int pressedColor;

    // Background - Corner
    private int radius;
    /**
     * Depth of each side strip in the partial-corner branch of drawContent. readAttributes and
     * setColors both keep it equal to radius * 2.
     */
    private int doubleRadius;


    //region Constructor
    public RoundedCornerFrameLayout(Context context)
    {
        this(context, null);
    }

    public RoundedCornerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    //endregion

    //region Initialize
    @Override
    public void initAttributes(AttributeSet attrs)
    {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle()
    {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs)
    {
        super.readAttributes(attrs);

        // Without an attribute set every field keeps its Java default of 0. cornerFlags 0 leaves
        // only the plain inner rectangle, and colour 0 is fully transparent.
        if (attrs == null)
            return;

        TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);
        // Values are read by index from the RoundedCorner styleable. Fill colours are resource
        // IDs, with -1 as the "not given" default, while the radius and margins are raw ints that
        // are scaled further down.
        int fillColor = ta.getResourceId(2, R.color.white);
        int fillColorNormal = ta.getResourceId(3, -1);
        int fillColorPressed = ta.getResourceId(4, -1);
        boolean fillColorPressedDarken = ta.getBoolean(14, false);
        // When the attribute is absent the mask defaults to 15, so all four corners are rounded in
        // one round rect.
        int flags = ta.getInt(0, 15);

        int radius = ta.getInt(7, 0);
        int marginLeft = ta.getInt(6, 0);
        int marginTop = ta.getInt(13, 0);
        int marginRight = ta.getInt(8, 0);
        int marginBottom = ta.getInt(1, 0);
        ta.recycle();

        // The explicit normal and pressed resources are used only as a pair. If either is missing,
        // both colours come from fillColor, and the pressed one is darkened through
        // AndroidUtils.darkenColor only when the darken flag is set.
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
        // doubleRadius is derived after scaling, so it matches the scaled radius that drawContent
        // uses.
        this.radius = ScreenScaler.getInstance().scaleHeight(radius);
        this.doubleRadius = this.radius * 2;
        this.marginLeft = ScreenScaler.getInstance().scaleHeight(marginLeft);
        this.marginTop = ScreenScaler.getInstance().scaleHeight(marginTop);
        this.marginRight = ScreenScaler.getInstance().scaleHeight(marginRight);
        this.marginBottom = ScreenScaler.getInstance().scaleHeight(marginBottom);
    }

    @Override
    public void initViews()
    {
        super.initViews();
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void initListeners()
    {
        super.initListeners();
    }
    //endregion

    //region Draw
    @Override
    public void updateSize(int width, int height)
    {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height)
    {
        super.drawContent(canvas, width, height);

        // A fresh anti-aliased Paint is built on every draw so the curved corner edges are
        // smoothed.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (isPressed())
            paint.setColor(pressedColor);
        else
            paint.setColor(normalColor);

        // The background box is the view minus its margins. For example, width 200 with marginLeft
        // 10 and marginRight 10 gives left 10 and right 190.
        float left = marginLeft;
        float top = marginTop;
        float right = width - marginRight;
        float bottom = height - marginBottom;

        // Flags mark rounded sides: 1 left, 2 top, 4 right, 8 bottom (15 = all)
        if (cornerFlags == 15)
        {
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        else
        {
            // For partial rounding, each flagged side gets a round-rect strip 2 * radius deep, and
            // the inner rectangle is pulled in by radius on that side so it covers the strip's
            // inner rounded corners. Example: box 0..100 x 0..60, radius 10, flags 1. The left
            // strip spans x 0..20, the inner rect spans x 10..100 and hides the strip's right-hand
            // corners, so only the two left corners stay rounded.
            float innerLeft = left;
            if (AndroidUtils.hasFlag(cornerFlags, 1))
            {
                innerLeft = left + radius;
                RectF rect = new RectF(left, top, left + doubleRadius, bottom);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            float innerTop = top;
            if (AndroidUtils.hasFlag(cornerFlags, 2))
            {
                innerTop = top + radius;
                RectF rect = new RectF(left, top, right, top + doubleRadius);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            float innerRight = right;
            if (AndroidUtils.hasFlag(cornerFlags, 4))
            {
                innerRight = right - radius;
                RectF rect = new RectF(right - doubleRadius, top, right, bottom);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            float innerBottom = bottom;
            if (AndroidUtils.hasFlag(cornerFlags, 8))
            {
                innerBottom = bottom - radius;
                RectF rect = new RectF(left, bottom - doubleRadius, right, bottom);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            // The inner rectangle uses the same paint and fills the area between the strips. With
            // flags 0 it is the whole box, so no corner is rounded.
            RectF rect = new RectF(innerLeft, innerTop, innerRight, innerBottom);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void onValueChanged(int value)
    {
        super.onValueChanged(value);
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

        // Redraw so drawContent picks up the new pressed state.
        this.invalidate();
    }
    //endregion

    //region User Methods
    public void setColors(int fillColorNormal, int radius, boolean fillColorPressedDarken)
    {
        // The colour is used as a colour int exactly as given, not resolved as a resource. The
        // radius is not passed through ScreenScaler, unlike in readAttributes.
        this.normalColor = fillColorNormal;
        this.pressedColor = fillColorPressedDarken ? AndroidUtils.darkenColor(fillColorNormal) : fillColorNormal;
        // Radius and doubleRadius are both updated so the side strips match the new corners.
        this.radius = radius;
        this.doubleRadius = radius * 2;

        this.invalidate();
    }
    //endregion
}
