package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class MyWorkLineTab extends LineTab
{
    // region Constructor

    /**
     * Instantiates a new My work line tab.
     *
     * @param context the context
     */
    public MyWorkLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new My work line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyWorkLineTab(Context context, AttributeSet attrs)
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

        // Runs after the base initialize, so this white background is the one that stays.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Setup appearance.
     */
    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        textSize = 30;
        normalTextColor = ContextCompat.getColor(getContext(), R.color.my_work_tab_n);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.my_work_tab_s);

        // A positive width turns on the vertical dividers between tabs in createTabs.
        dividerWidth = ScreenScaler.getInstance().scaleHeight(2);
        titleDividerMargin = ScreenScaler.getInstance().scaleHeight(34);
        titleDividerColor = ContextCompat.getColor(getContext(), R.color.my_work_tab_title_divider);

        indicatorHeight = ScreenScaler.getInstance().scaleHeight(2);
        indicatorMargin = ScreenScaler.getInstance().scaleHeight(34);

        dividerThickness = ScreenScaler.getInstance().scaleHeight(2);
        dividerColor = ContextCompat.getColor(getContext(), R.color.my_work_tab_divider);
    }

    /**
     * Gets line type.
     *
     * @return the line type
     */
    @Override
    protected LineType getLineType()
    {
        // The indicator is drawn along the top edge of the view.
        return LineType.TOP;
    }

    /**
     * Gets divider type.
     *
     * @return the divider type
     */
    @Override
    protected DividerType getDividerType()
    {
        // Both the top and the bottom divider lines are painted.
        return DividerType.ALL;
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
