package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * The type Shop line tab.
 */
public class ShopLineTab extends LineTab
{
    // region Constructor

    /**
     * Instantiates a new Shop line tab.
     *
     * @param context the context
     */
    public ShopLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Shop line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ShopLineTab(Context context, AttributeSet attrs)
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

        textSize = 30;
        normalTextColor = ContextCompat.getColor(getContext(), R.color.shop_tab_n);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.shop_tab_s);

        dividerWidth = ScreenScaler.getInstance().scaleHeight(2);
        titleDividerMargin = ScreenScaler.getInstance().scaleHeight(34);
        titleDividerColor = ContextCompat.getColor(getContext(), R.color.shop_tab_title_divider);

        indicatorHeight = ScreenScaler.getInstance().scaleHeight(2);
        indicatorMargin = ScreenScaler.getInstance().scaleHeight(34);

        dividerThickness = ScreenScaler.getInstance().scaleHeight(2);
        dividerColor = ContextCompat.getColor(getContext(), R.color.shop_tab_divider);
    }

    /**
     * Gets line type.
     *
     * @return the line type
     */
    @Override
    protected LineType getLineType()
    {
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
