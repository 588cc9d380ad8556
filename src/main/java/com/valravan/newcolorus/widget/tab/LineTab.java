package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The type Line tab.
 */
public abstract class LineTab extends BasicLinearLayout
        implements ViewPager.OnPageChangeListener
{
    // region Enum

    /**
     * The enum Line type.
     */
    public enum LineType
    {
        /**
         * Top line type.
         */
        TOP,
        /**
         * Bottom line type.
         */
        BOTTOM
    }

    /**
     * The enum Divider type.
     */
    public enum DividerType
    {
        /**
         * None divider type.
         */
        NONE,
        /**
         * Top divider type.
         */
        TOP,
        /**
         * Bottom divider type.
         */
        BOTTOM,
        /**
         * All divider type.
         */
        ALL
    }

    // endregion

    // region Interface

    /**
     * The interface On tab click listener.
     */
    public interface OnTabClickListener
    {
        /**
         * On tab click.
         *
         * @param tabIndex the tab index
         */
        void onTabClick(int tabIndex);
    }

    // endregion

    // region Member Variable

    /**
     * The Listener.
     */
    protected OnTabClickListener listener;

    /**
     * The View pager.
     */
    protected ViewPager viewPager;

    /**
     * The Tab views.
     */
    protected HashMap<Integer, ResizeTextView> tabViews;

    /**
     * The Titles.
     */
    protected String [] titles;
    /**
     * The Tab colors.
     */
    protected int [] tabColors;

    /**
     * The Normal text color.
     */
    protected int normalTextColor;
    /**
     * The Selected text color.
     */
    protected int selectedTextColor;
    /**
     * The Title divider color.
     */
    protected int titleDividerColor;
    /**
     * The Divider color.
     */
    protected int dividerColor;

    /**
     * The Title divider margin.
     */
    protected int titleDividerMargin;
    /**
     * The Divider width.
     */
    protected int dividerWidth;
    /**
     * The Tab count.
     */
    protected int tabCount;
    /**
     * The Selected position.
     */
    protected int selectedPosition;
    /**
     * The Next position.
     */
    protected int nextPosition;
    /**
     * The Text size.
     */
    protected int textSize;

    /**
     * The View width.
     */
    protected float viewWidth;
    /**
     * The Indicator width.
     */
    protected float indicatorWidth;
    /**
     * The Indicator height.
     */
    protected float indicatorHeight;
    /**
     * The Indicator margin.
     */
    protected float indicatorMargin;
    /**
     * The Indicator left.
     */
    protected float indicatorLeft;
    /**
     * The Indicator top.
     */
    protected float indicatorTop;
    /**
     * The Indicator right.
     */
    protected float indicatorRight;
    /**
     * The Indicator bottom.
     */
    protected float indicatorBottom;
    /**
     * The Dividers.
     */
    protected float topDividerTop, topDividerBottom, bottomDividerTop, bottomDividerBottom;
    /**
     * The Dividers.
     */
    protected float dividerThickness;
    /**
     * The Scroll offset.
     */
    protected float scrollOffset;

    // endregion

    // region Constructor

    /**
     * Instantiates a new Line tab.
     *
     * @param context the context
     */
    public LineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LineTab(Context context, AttributeSet attrs)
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

        // Defaults for every subclass; subclasses change these after calling super, so their own
        // values win.
        textSize = 24;
        indicatorHeight = ScreenScaler.getInstance().scaleHeight(6);

        dividerThickness = ScreenScaler.getInstance().scaleHeight(2);
        normalTextColor = ContextCompat.getColor(getContext(), R.color.black_30);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.black);
        dividerColor = ContextCompat.getColor(getContext(), R.color.black_50);
    }

    /**
     * Read attributes.
     *
     * @param attrs the attrs
     */
    @Override
    public void readAttributes(AttributeSet attrs)
    {
        super.readAttributes(attrs);
    }

    /**
     * Setup views.
     */
    @Override
    public void setupViews()
    {
        super.setupViews();
    }

    /**
     * Setup data.
     */
    @Override
    public void setupData()
    {
        super.setupData();
    }

    /**
     * Setup listeners.
     */
    @Override
    public void setupListeners()
    {
        super.setupListeners();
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

        float floatW = w;
        float floatH = h;
        // The indicator assumes equal cells, so the title divider views are not counted here. If
        // tabCount is still 0 because setup has not run, this is a float division by zero and
        // gives Infinity, not an exception.
        float width = floatW / tabCount;
        indicatorWidth = width - indicatorMargin * 2;
        // Slides between cells in step with the pager: with w=600 and 3 tabs, selectedPosition 1
        // and scrollOffset 0.5, this gives 200 + 100 + margin.
        indicatorLeft = selectedPosition * width + width * scrollOffset + indicatorMargin;
        indicatorRight = indicatorLeft + indicatorWidth;

        // Only the vertical placement depends on the subclass; the horizontal range stays the
        // same.
        if (getLineType() == LineType.TOP)
        {
            indicatorTop = 0;
            indicatorBottom = indicatorHeight;
        }
        else
        {
            indicatorTop = floatH - indicatorHeight;
            indicatorBottom = floatH;
        }

        // Both divider strips cover the full width and are dividerThickness tall, pinned to the
        // top and bottom edges.
        viewWidth = floatW;
        topDividerTop = 0;
        topDividerBottom = dividerThickness;
        bottomDividerTop = floatH - dividerThickness;
        bottomDividerBottom = floatH;
    }

    /**
     * Draw foreground.
     *
     * @param canvas the canvas
     * @param width  the width
     * @param height the height
     */
    @Override
    public void drawForeground(Canvas canvas,
                               int width, int height)
    {
        super.drawForeground(canvas, width, height);

        // Nothing is drawn until setup has given titles and colours, because blendColor indexes
        // tabColors.
        if (ObjectUtils.isNull((Object) titles) || ObjectUtils.isNull(tabColors))
        {
            return;
        }

        drawDividers(canvas);
        drawIndicator(canvas);
    }

    /**
     * Release resources.
     */
    @Override
    public void releaseResources()
    {
        super.releaseResources();

        // Unregisters first, so a pager that outlives this view stops calling back into it.
        if (!ObjectUtils.isNull(viewPager))
        {
            viewPager.removeOnPageChangeListener(this);
        }

        if (!ObjectUtils.isNull(tabViews))
        {
            tabViews.clear();
            tabViews = null;
        }

        tabColors = null;
        titles = null;
        listener = null;
    }

    /**
     * On page scrolled.
     *
     * @param position             the position
     * @param positionOffset       the position offset
     * @param positionOffsetPixels the position offset pixels
     */
    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels)
    {
        // Before setup the pager can already report scrolls; titles is used below and is only set
        // together with tabColors.
        if (tabColors == null)
        {
            return;
        }

        selectedPosition = position;
        // Clamped so that the last page has no next tab to look at; TextWidthLineTab reads
        // textWidths at this index.
        nextPosition = Math.min(position + 1, titles.length - 1);
        scrollOffset = positionOffset;

        // Only triggers a redraw. The indicator rectangle is recomputed in onLayoutSize, so it
        // moves only when that method runs again.
        invalidate();
    }

    /**
     * On page scroll state changed.
     *
     * @param state the state
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * On page selected.
     *
     * @param position the position
     */
    @Override
    public void onPageSelected(int position)
    {
        updateTextColors(position);
    }

    /**
     * Sets up.
     *
     * @param viewPager the view pager
     * @param titles    the titles
     * @param color     the color
     */
    public void setup(ViewPager viewPager,
                      String [] titles, int color)
    {
        // Repeats the single colour once per title, so blendColor gives a constant indicator
        // colour.
        int [] colors = new int [titles.length];
        for (int index = 0; index < colors.length; ++index)
        {
            colors[index] = color;
        }
        setup(viewPager, titles, colors, null);
    }

    /**
     * Sets up.
     *
     * @param viewPager the view pager
     * @param titles    the titles
     * @param colors    the colors
     */
    public void setup(ViewPager viewPager,
                      String [] titles, int [] colors)
    {
        setup(viewPager, titles, colors, null);
    }

    /**
     * Sets up.
     *
     * @param viewPager the view pager
     * @param titles    the titles
     * @param color     the color
     * @param listener  the listener
     */
    public void setup(ViewPager viewPager,
                      String [] titles, int color,
                      OnTabClickListener listener)
    {
        int [] colors = new int [titles.length];
        for (int index = 0; index < colors.length; ++index)
        {
            colors[index] = color;
        }
        setup(viewPager, titles, colors, listener);
    }

    /**
     * Sets up.
     *
     * @param viewPager the view pager
     * @param titles    the titles
     * @param colors    the colors
     * @param listener  the listener
     */
    public void setup(ViewPager viewPager,
                      String [] titles, int [] colors,
                      OnTabClickListener listener)
    {
        // The titles array is kept by reference, not copied. A null titles array throws on length
        // here.
        this.viewPager = viewPager;
        this.listener = listener;
        this.titles = titles;
        this.tabColors = colors;
        this.tabCount = this.titles.length;

        // Must run after textSize, colours and dividerWidth are set, because every new tab view
        // reads them.
        createTabs();

        if (!ObjectUtils.isNull(this.viewPager))
        {
            this.viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Sets view pager.
     *
     * @param viewPager the view pager
     */
    public void setViewPager(ViewPager viewPager)
    {
        // Only registers the listener; the viewPager field is not stored, so clicks and
        // getCurrentItem do not use this pager.
        if (!ObjectUtils.isNull(viewPager))
        {
            viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Gets current item.
     *
     * @return the current item
     */
    public int getCurrentItem()
    {
        if (!ObjectUtils.isNull(viewPager))
        {
            return viewPager.getCurrentItem();
        }

        // With no pager attached this returns 0, whatever tab the user tapped.
        return 0;
    }

    // endregion

    // region Common Function

    /**
     * Create tabs.
     */
    private void createTabs()
    {
        if (titles == null)
        {
            return;
        }

        if (ObjectUtils.isNull(tabViews))
        {
            tabViews = new HashMap<>();
        }
        // Map and child views are rebuilt from scratch, so calling setup again does not leave
        // duplicate tabs behind.
        tabViews.clear();

        removeAllViews();
        for (int index = 0; index < titles.length; ++index)
        {
            final ResizeTextView tabView = new ResizeTextView(getContext());
            // The index is stored as a tag so the shared click logic can get the position back
            // from the clicked view.
            tabView.setTag(R.id.list_position, index);
            tabView.setText(titles[index]);
            tabView.setTextSize(textSize);
            if (isTabTextBold())
            {
                tabView.setBold();
            }
            tabView.setGravity(Gravity.CENTER);
            // The first tab starts selected, to match the default selectedPosition of 0.
            if (index == 0)
            {
                tabView.setTextColor(selectedTextColor);
            }
            else
            {
                tabView.setTextColor(normalTextColor);
            }
            tabView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SoundManager.getInstance().playButtonTap();

                    int position = (int) view.getTag(R.id.list_position);
                    // Without a pager the selection is updated here directly; with one,
                    // setCurrentItem leads to onPageSelected and onPageScrolled.
                    if (ObjectUtils.isNull(viewPager))
                    {
                        selectedPosition = position;
                        updateTextColors(position);
                        invalidate();
                    }
                    else
                    {
                        viewPager.setCurrentItem(position);
                    }

                    if (listener != null)
                    {
                        listener.onTabClick(position);
                    }
                }
            });

            if (dividerWidth > 0)
            {
                // A divider goes before every tab except the first, so n tabs get n-1 dividers.
                if (index > 0)
                {
                    View titleDivider = new View(getContext());
                    titleDivider.setBackgroundColor(titleDividerColor);
                    LayoutParams titleDividerParams =
                            new LayoutParams(dividerWidth,
                                    LayoutParams.MATCH_PARENT);
                    addView(titleDivider, titleDividerParams);
                    ScreenScaler.getInstance().setViewMarginScaled(titleDivider,
                            0, titleDividerMargin, 0, titleDividerMargin);
                }
            }
            tabViews.put(index, tabView);

            LayoutParams params =
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(tabView, params);
        }
    }

    // Whether the tab titles are drawn bold.
    protected abstract boolean isTabTextBold();
    protected abstract LineType getLineType();
    protected abstract DividerType getDividerType();

    /**
     * Update text colors.
     *
     * @param selectedTabIndex the selected tab index
     */
    private void updateTextColors(int selectedTabIndex)
    {
        // The selected tab gets the selected colour and every other tab the normal colour. This
        // throws if called after releaseResources has set tabViews to null.
        Iterator<Integer> iterator = tabViews.keySet().iterator();
        while (iterator.hasNext())
        {
            Integer key = iterator.next();
            ResizeTextView tabView = tabViews.get(key);

            if (selectedTabIndex == key)
            {
                tabView.setTextColor(selectedTextColor);
            }
            else
            {
                tabView.setTextColor(normalTextColor);
            }
        }
    }

    /**
     * Draw dividers.
     *
     * @param canvas the canvas
     */
    private void drawDividers(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(dividerColor);
        if (getDividerType() == DividerType.ALL ||
                getDividerType() == DividerType.TOP)
        {
            canvas.drawRect(0, topDividerTop,
                    viewWidth, topDividerBottom, paint);
        }

        if (getDividerType() == DividerType.ALL ||
                getDividerType() == DividerType.BOTTOM)
        {
            canvas.drawRect(0, bottomDividerTop,
                    viewWidth, bottomDividerBottom, paint);
        }
    }

    /**
     * Draw indicator.
     *
     * @param canvas the canvas
     */
    private void drawIndicator(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int indicatorColor = blendColor(selectedPosition, scrollOffset);
        paint.setColor(indicatorColor);
        canvas.drawRect(indicatorLeft, indicatorTop,
                indicatorRight, indicatorBottom, paint);
    }

    /**
     * Blend color int.
     *
     * @param position the position
     * @param offset   the offset
     *
     * @return the int
     */
    private int blendColor(int position, float offset)
    {
        if ((tabColors == null) ||
                (tabColors.length <= 0))
        {
            return Color.WHITE;
        }

        // position comes from the pager and must be below tabColors.length, or this throws.
        int currentColor = tabColors[position];
        int nextColor = tabColors[Math.min(position + 1, tabColors.length - 1)];

        // 현재 교차된 만큼만 보간된 색상을 보여주면 된다.
        int red = (currentColor >> 16) & 0xff;
        int green = (currentColor >> 8) & 0xff;
        int blue = (currentColor >> 0) & 0xff;
        red = (int) (red + ((((nextColor >> 16) & 0xff) - red) * offset));
        green = (int) (green + ((((nextColor >> 8) & 0xff) - green) * offset));
        blue = (int) (blue + ((((nextColor >> 0) & 0xff) - blue) * offset));

        return Color.rgb(red, green, blue);
    }

    // endregion
}
