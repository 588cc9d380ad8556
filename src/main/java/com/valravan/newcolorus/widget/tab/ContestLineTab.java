package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * The type Contest line tab.
 */
public class ContestLineTab extends LineTab
{

    // region Constructor

    /**
     * Instantiates a new Contest line tab.
     *
     * @param context the context
     */
    public ContestLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Contest line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ContestLineTab(Context context, AttributeSet attrs)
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

        // Runs after the base defaults, so these values replace the base text size, colours and
        // indicator height for this tab.
        textSize = 30;
        normalTextColor = ContextCompat.getColor(getContext(), R.color.contest_tab_n);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.contest_tab_s);

        // A positive divider width makes createTabs insert a vertical divider view between
        // neighbouring titles.
        dividerWidth = ScreenScaler.getInstance().scaleHeight(2);
        titleDividerMargin = ScreenScaler.getInstance().scaleHeight(34);
        titleDividerColor = ContextCompat.getColor(getContext(), R.color.contest_tab_title_divider);

        indicatorHeight = ScreenScaler.getInstance().scaleHeight(2);
        // Each indicator is inset by this margin on both sides of its tab cell, so it is narrower
        // than the cell by twice the margin.
        indicatorMargin = ScreenScaler.getInstance().scaleHeight(34);

        dividerThickness = ScreenScaler.getInstance().scaleHeight(2);
        dividerColor = ContextCompat.getColor(getContext(), R.color.contest_tab_divider);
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
        // Only the bottom divider line is painted; the top one is skipped.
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
