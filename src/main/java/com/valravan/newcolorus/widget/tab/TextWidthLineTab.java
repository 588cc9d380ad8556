package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public abstract class TextWidthLineTab extends LineTab
{
    // region Member Variable

    /**
     * The Text widths.
     */
    protected float [] textWidths;
    /**
     * The Text width padding.
     */
    protected float textWidthPadding;

    // endregion

    // region Constructor

    /**
     * Instantiates a new Text width line tab.
     *
     * @param context the context
     */
    public TextWidthLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Text width line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public TextWidthLineTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // endregion

    // region Super

    /**
     * Sets up.
     *
     * @param viewPager the view pager
     * @param titles    the titles
     * @param colors    the colors
     * @param listener  the listener
     */
    @Override
    public void setup(ViewPager viewPager,
                      String [] titles, int [] colors,
                      OnTabClickListener listener)
    {
        // The base setup is called first so that titles and tabCount are set. textWidths is filled
        // afterwards, and the first layout pass skips the text-width indicator until it exists.
        super.setup(viewPager, titles, colors, listener);

        this.textWidths = new float [titles.length];
        for (int index = 0; index < textWidths.length; ++index)
        {
            textWidths[index] = measureTextWidth(titles[index]);
        }
    }

    /**
     * On layout size.
     *
     * @param w   the w
     * @param h   the h
     */
    @Override
    public void onLayoutSize(int w, int h)
    {
        super.onLayoutSize(w, h);

        if (ObjectUtils.isNull(this.textWidths))
        {
            return;
        }

        // Takes off the n-1 title dividers, then splits what is left: w=600 with 3 tabs and
        // dividers of 2 gives cells of 596/3.
        float frameWidth = w - (dividerWidth * (tabCount - 1));
        float cellWidth = frameWidth / tabCount;
        // The indicator is the padded text width, but never wider than its cell.
        float tabStartWidth =
                Math.min(this.textWidths[selectedPosition] + textWidthPadding, cellWidth);
        float tabEndWidth =
                Math.min(this.textWidths[nextPosition] + textWidthPadding, cellWidth);

        indicatorWidth =
                tabStartWidth + ((tabEndWidth - tabStartWidth) * scrollOffset);
        // Centres the indicator under the title. The second step then moves it toward the next
        // title's centre in proportion to scrollOffset.
        indicatorLeft = selectedPosition * cellWidth +
                dividerWidth * selectedPosition + (cellWidth - tabStartWidth) / 2;
        indicatorLeft +=
                (((nextPosition * cellWidth + dividerWidth * nextPosition +
                                (cellWidth - tabEndWidth) / 2) -
                        indicatorLeft) * scrollOffset);
        indicatorRight = indicatorLeft + indicatorWidth;

        if (getLineType() == LineType.TOP)
        {
            indicatorTop = 0;
            indicatorBottom = indicatorHeight;
        }
        else
        {
            indicatorTop = h - indicatorHeight;
            indicatorBottom = h;
        }
    }

    @Override
    public void drawForeground(Canvas canvas,
                               int width, int height)
    {
        super.drawForeground(canvas, width, height);
    }

    /**
     * Release resources.
     */
    @Override
    public void releaseResources()
    {
        super.releaseResources();
    }

    // endregion

    // region Common Function

    /**
     * Measure text width int.
     *
     * @param text the text
     * @return the int
     */
    private int measureTextWidth(String text)
    {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);

        Typeface typeface = Typeface.create(Typeface.DEFAULT,
                isTabTextBold() ? Typeface.BOLD : Typeface.NORMAL);
        textPaint.setTypeface(typeface);

        Rect bounds = new Rect();
        // Measured at the same scaled size used for the tab text, so the indicator width matches
        // what is drawn.
        textPaint.setTextSize(ScreenScaler.getInstance().scaleHeight(textSize));
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // Subtracting a negated value means this returns right plus left, not right minus left.
        return bounds.right - -bounds.left;
    }

    // endregion
}
