package com.valravan.newcolorus.widget.tab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * The type Palette line tab.
 */
public class PaletteLineTab extends TextWidthLineTab
{
    /**
     * While true, the touch overrides below return false and touches are not delivered.
     */
    private boolean locked;
    private boolean visible = true;
    /**
     * While true, the bar does not hide when the pager goes idle.
     */
    private boolean openLocked;

    private ObjectAnimator animator;

    // region Constructor

    /**
     * Instantiates a new Palette line tab.
     *
     * @param context the context
     */
    public PaletteLineTab(Context context)
    {
        this(context, null);
    }

    /**
     * Instantiates a new Palette line tab.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PaletteLineTab(Context context, AttributeSet attrs)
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

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Setup appearance.
     */
    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        textSize = 22;
        indicatorHeight = ScreenScaler.getInstance().scaleHeight(5);
        // Extra width added to each measured title width, up to the cell width, to size the
        // indicator.
        textWidthPadding = ScreenScaler.getInstance().scaleHeight(24);

        dividerThickness = ScreenScaler.getInstance().scaleHeight(1);
        dividerColor = ContextCompat.getColor(getContext(), R.color.palette_divider);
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
        return DividerType.TOP;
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

    /**
     * Dispatch touch event boolean.
     *
     * @param ev the ev
     *
     * @return the boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning false here stops the event before it reaches any child, so tab clicks are
        // blocked as well.
        if (locked)
        {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * On intercept touch event boolean.
     *
     * @param ev the ev
     *
     * @return the boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (locked)
        {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * On touch event boolean.
     *
     * @param event the event
     *
     * @return the boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (locked)
        {
            return false;
        }
        return super.onTouchEvent(event);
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
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * On page scroll state changed.
     *
     * @param state the state
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
        super.onPageScrollStateChanged(state);

        switch(state)
        {
            // The states are the ViewPager scroll states: 0 idle, 1 dragging, 2 settling.
            case 0:

                if (!openLocked)
                {
                    hide();
                }
                break;

            case 1:
                // user is dragging

                show();
                break;

            case 2:
                // pager is settling

                show(); // to keep tab open when user scroll tabs
                break;
        }
    }

    /**
     * Release resources.
     */
    @Override
    public void releaseResources()
    {
        // The running animator is handled before the super call, which clears the rest of the
        // state.
        if (!ObjectUtils.isNull(animator))
        {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        super.releaseResources();
    }

    // endregion

    // region Public Method

    /**
     * Sets lock.
     *
     * @param lock the lock
     */
    public void setLock(boolean lock)
    {
        locked = lock;
    }

    /**
     * Sets open lock.
     *
     * @param open the open
     */
    public void setOpenLock(boolean open)
    {
        // The flag is set before the animation starts, so a later idle state cannot hide the bar
        // again.
        openLocked = open;
        if (open)
        {
            show();
        }
        else
        {
            hide();
        }
    }

    // endregion

    // region Common Function

    /**
     * Show.
     */
    private void show()
    {
        // Returns early if already shown, so repeated drag and settle events do not restart the
        // animation.
        if (visible)
        {
            return;
        }
        visible = true;

        if (!ObjectUtils.isNull(animator))
        {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        // Starts from the current translation, so a hide that is cut short reverses smoothly from
        // where it stopped.
        animator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{com.nineoldandroids.view.ViewHelper.getTranslationY(this), 0});
        animator.setDuration(200).start();
    }

    /**
     * Hide.
     */
    private void hide()
    {
        if (!visible)
        {
            return;
        }
        visible = false;

        if (!ObjectUtils.isNull(animator))
        {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        animator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{com.nineoldandroids.view.ViewHelper.getTranslationY(this), getHeight()});
        animator.setStartDelay(500);
        animator.setDuration(200).start();
    }

    // endregion
}
