package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class MentalAnalyticsLineTab extends LineTab
{
    // region Constructor

    /**
     * Instantiates a new Mental analytics line tab.
     *
     * @param context the context
     */
    public MentalAnalyticsLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Mental analytics line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MentalAnalyticsLineTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // endregion

    // region Super

    /**
     * Initialize.
     *
     * @param attrs the attrs
     */
    @Override
    public void initialize(AttributeSet attrs)
    {
        super.initialize(attrs);
    }

    /**
     * Setup appearance.
     */
    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        // Overrides the base text size and colours with the light variants.
        textSize = 22;
        normalTextColor = ContextCompat.getColor(getContext(), R.color.white_30);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.white);
        dividerColor = ContextCompat.getColor(getContext(), R.color.white_50);

        // Only the inset is changed; this tab keeps the base indicator height of 6 and has no
        // title dividers.
        indicatorMargin = ScreenScaler.getInstance().scaleHeight(24);
    }

    /**
     * Gets line type.
     *
     * @return the line type
     */
    @Override
    protected LineType getLineType()
    {
        // The indicator is drawn along the bottom edge of the view.
        return LineType.BOTTOM;
    }

    /**
     * Gets divider type.
     *
     * @return the divider type
     */
    @Override
    protected DividerType getDividerType()
    {
        return DividerType.BOTTOM;
    }

    /**
     * Whether the tab titles are bold.
     *
     * @return true if bold
     */
    @Override
    protected boolean isTabTextBold()
    {
        return false;
    }

    // endregion
}
