/*
 * Paints a rounded, outlined box in drawForeground over this resizing text view, inset by margins.
 * readAttributes reads the RoundedCorner styled attributes into a fill colour, a stroke colour and
 * width, corner flags, and ScreenScaler-scaled sizes. The outline comes from two filled paths
 * built in step: an outer border path in strokeColor, then a fill path inset by strokeWidth on
 * every side in normalColor. The fill is painted on top, leaving a ring strokeWidth thick. A
 * single fill colour is kept, so the press repaint triggered by dispatchSetPressed shows the same
 * colours.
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

public class RoundedCornerStrokeTextView extends ResizeTextView
{
    // Layout
    private int cornerFlags;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    // Background - Color
    private int normalColor;

    // Background - Corner
    private int radius;
    private int doubleRadius;

    // Background - Stroke
    private int strokeColor;
    /**
     * Gap between the border path and the fill path, which is the visible ring thickness. At 0 the
     * fill covers the border completely.
     */
    private int strokeWidth;


    //region Constructor
    public RoundedCornerStrokeTextView(Context context)
    {
        this(context, null);
    }

    public RoundedCornerStrokeTextView(Context context, AttributeSet attrs)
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

        // With no attribute set every field stays 0, so both colours are transparent and the two
        // paths coincide.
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
        // The stroke colour is kept as a raw int rather than resolved as a resource, and its
        // default 0 is fully transparent. The stroke width is scaled the same way as the margins.
        this.strokeColor = ta.getInt(11, 0);
        this.strokeWidth = ScreenScaler.getInstance().scaleHeight(ta.getInt(12, 0));
        ta.recycle();

        // The fill colour always comes from the fillColor resource, which defaults to the white
        // colour resource.
        this.normalColor = ContextCompat.getColor(getContext(), fillColor);
        cornerFlags = flags;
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

        // Both paints keep the default fill style, so the border is a filled shape rather than a
        // stroked line.
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(strokeColor);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(normalColor);

        // The border box is the view minus its margins, and the fill box sits strokeWidth inside
        // it. Example: an 80 x 40 view with no margins and stroke 3 gives a border of 0..80 x
        // 0..40 and a fill of 3..77 x 3..37.
        float left = marginLeft;
        float top = marginTop;
        float right = width - marginRight;
        float bottom = height - marginBottom;
        float fillLeft = marginLeft + strokeWidth;
        float fillTop = marginTop + strokeWidth;
        float fillRight = width - marginRight - strokeWidth;
        float fillBottom = height - marginBottom - strokeWidth;


        Path borderPath = new Path();
        Path fillPath = new Path();

        // Flags mark rounded sides: 1 left, 2 top, 4 right, 8 bottom; a corner is rounded if either adjoining side is
        boolean topLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean topRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 2);
        boolean bottomRightRounded = AndroidUtils.hasFlag(cornerFlags, 4) || AndroidUtils.hasFlag(cornerFlags, 8);
        boolean bottomLeftRounded = AndroidUtils.hasFlag(cornerFlags, 1) || AndroidUtils.hasFlag(cornerFlags, 8);

        // Both paths round the same corners with the same radius. Each cubic starts radius before
        // the corner and uses the corner point as its second control, so it bends into the next
        // side.
        if (topLeftRounded)
        {
            borderPath.moveTo(left, top + radius);
            borderPath.cubicTo(left, top + radius, left, top, left + radius, top);

            fillPath.moveTo(fillLeft, fillTop + radius);
            fillPath.cubicTo(fillLeft, fillTop + radius, fillLeft, fillTop, fillLeft + radius, fillTop);
        }
        else
        {
            borderPath.moveTo(left, top);
            fillPath.moveTo(fillLeft, fillTop);
        }

        if (topRightRounded)
        {
            borderPath.lineTo(right - radius, top);
            borderPath.cubicTo(right - radius, top, right, top, right, top + radius);

            fillPath.lineTo(fillRight - radius, fillTop);
            fillPath.cubicTo(fillRight - radius, fillTop, fillRight, fillTop, fillRight, fillTop + radius);
        }
        else
        {
            borderPath.lineTo(right, top);
            fillPath.lineTo(fillRight, fillTop);
        }

        if (bottomRightRounded)
        {
            borderPath.lineTo(right, bottom - radius);
            borderPath.cubicTo(right, bottom - radius, right, bottom, right - radius, bottom);

            fillPath.lineTo(fillRight, fillBottom - radius);
            fillPath.cubicTo(fillRight, fillBottom - radius, fillRight, fillBottom, fillRight - radius, fillBottom);
        }
        else
        {
            borderPath.lineTo(right, bottom);
            fillPath.lineTo(fillRight, fillBottom);
        }

        if (bottomLeftRounded)
        {
            borderPath.lineTo(left + radius, bottom);
            borderPath.cubicTo(left + radius, bottom, left, bottom, left, bottom - radius);

            fillPath.lineTo(fillLeft + radius, fillBottom);
            fillPath.cubicTo(fillLeft + radius, fillBottom, fillLeft, fillBottom, fillLeft, fillBottom - radius);
        }
        else
        {
            borderPath.lineTo(left, bottom);
            fillPath.lineTo(fillLeft, fillBottom);
        }
        // Closing both paths adds their final left edges back to the starting points.
        borderPath.close();
        fillPath.close();

        // The order matters: the fill drawn second hides the border's interior, leaving only the
        // ring visible.
        canvas.drawPath(borderPath, borderPaint);
        canvas.drawPath(fillPath, fillPaint);
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();
    }

    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        // The view repaints on every press change, but the colours drawn here do not depend on the
        // pressed state.
        super.dispatchSetPressed(pressed);

        this.invalidate();
    }
    //endregion

    //region User Methods
    public void setColorsAndStroke(int fillColorNormal, int radius, int strokeColor, int strokeWidth)
    {
        // Values are stored as given, with no resource lookup or ScreenScaler scaling, so
        // strokeColor must be a colour int and strokeWidth is used unscaled.
        this.normalColor = fillColorNormal;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.radius = radius;

        this.invalidate();
    }
    //endregion
}
