/*
 * Animates a tutorial scene of a jewel over a castle, each with a gray copy stacked on it.
 * startJewelSpin runs a three-second turn with a dip in alpha, and restarts itself each time a
 * pass ends. finishRotation breaks that loop and eases the jewel panel to rest at a whole turn.
 * showGrayJewel and showJewel cross-fade the colored and gray views in opposite directions and
 * notify an optional FinishListener at the end. The animatorSet field holds whichever spin is
 * current, so every method that starts or stops a spin first removes the old set's listeners and
 * then cancels it.
 */
package com.valravan.newcolorus.widget.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;

public class TutorialCastle extends BaseFrameLayout {

    private FrameLayout jewelPanel;
    private IconView jewel, grayJewel;
    private IconView castle, grayCastle;
    /**
     * Holds only the jewel spin. The cross-fade animators are local to their methods.
     */
    private com.nineoldandroids.animation.AnimatorSet animatorSet;

    public TutorialCastle(Context context) {
        this(context, null);
    }

    public TutorialCastle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The views are looked up here, so every method below assumes the base class has already
        // called initListeners.
        jewelPanel = (FrameLayout) findViewById(R.id.tutorial_castle_framelayout_jewel_panel);
        jewel = (IconView) findViewById(R.id.tutorial_castle_iconview_jewel);
        grayJewel = (IconView) findViewById(R.id.tutorial_castle_iconview_gray_jewel);
        castle = (IconView) findViewById(R.id.tutorial_castle_iconview_castle);
        grayCastle = (IconView) findViewById(R.id.tutorial_castle_iconview_gray_castle);
    }

    @Override
    public void initData() {
        super.initData();
        // Scaled margins of 16 and 240 units position the castle panel inside the frame.
        ScreenScaler.getInstance().setViewMarginScaledWidth(
                findViewById(R.id.tutorial_castle_framelayout_castle_panel), 16, 240, 0, 0);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        // The listeners are removed before cancel because cancelling ends the set. Without that,
        // the end callback would call startJewelSpin and begin a new loop on a view that is being
        // released.
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_tutorial_castle;
    }

    public void startJewelSpin() {
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // Over one pass, alpha goes 1 to 0.6 to 1 while rotation goes 0 to 180 to 360. Halfway
        // through, the panel is half turned and at its dimmest.
        animatorSet.playTogether(ObjectAnimator.ofFloat(jewelPanel, "alpha", 1.0f, 0.6f, 1.0f),
                ObjectAnimator.ofFloat(jewelPanel, "rotation", 0.0f, 180.0f, 360.0f));
        animatorSet.setInterpolator(new LinearInterpolator());
        // Each pass ends by building a fresh set, which makes the loop endless until its listeners
        // are removed.
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                startJewelSpin();
            }
        });
        animatorSet.setDuration(3000).start();
    }

    /**
     * Stops the loop and eases to a stop from the current angle. Past 180 degrees the target
     * becomes 720, one more full turn; otherwise it is 360. At 90 degrees: target 360, offset -90
     * times 16.67 truncates to -1499, so the duration is 4501 ms. At 270 degrees: target 720,
     * offset 1499, so the duration is 7499 ms.
     */
    public void finishRotation() {
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        float currentRotation = com.nineoldandroids.view.ViewHelper.getRotation(jewelPanel);
        boolean isLevelUp = currentRotation > 180.0f;
        float endRotation = isLevelUp ? 360.0f*2 : 360.0f;
        // extra duration grows with the rotation still left to the end angle
        float rotation = (isLevelUp ? 360.0f-currentRotation : -currentRotation)*16.666666f;

        animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // Alpha resumes from wherever the spin left it and returns to 1. This set has no listener,
        // so it does not restart.
        animatorSet.playTogether(ObjectAnimator.ofFloat(jewelPanel, "alpha", com.nineoldandroids.view.ViewHelper.getAlpha(jewelPanel), 1.0f),
                ObjectAnimator.ofFloat(jewelPanel, "rotation", currentRotation, endRotation));
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(6000+(int)(rotation)).start();
    }

    /**
     * Stops the spin first. The gray copies are set to alpha 0 before being made visible, so they
     * fade in from nothing instead of popping up at full opacity.
     */
    public void showGrayJewel(final FinishListener listener) {
        finishRotation();

        com.nineoldandroids.view.ViewHelper.setAlpha(grayJewel, 0f);
        com.nineoldandroids.view.ViewHelper.setAlpha(grayCastle, 0f);
        grayJewel.setVisibility(View.VISIBLE);
        grayCastle.setVisibility(View.VISIBLE);

        // Over 3000 ms the colored views fade from 1 to 0 while the gray views rise from 0 to 1. A
        // null listener is allowed and simply skipped.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                com.nineoldandroids.view.ViewHelper.setAlpha(jewel, 1.0f-alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(castle, 1.0f-alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(grayJewel, alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(grayCastle, alpha);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (!ObjectUtils.isNull(listener)) listener.onFinished();
            }
        });
        animator.setDuration(3000).start();
    }

    /**
     * Restarts the endless spin, then fades the colored jewel and castle in over the gray copies
     * across 6000 ms.
     */
    public void showJewel(final FinishListener listener) {
        startJewelSpin();

        com.nineoldandroids.view.ViewHelper.setAlpha(jewel, 0.0f);
        com.nineoldandroids.view.ViewHelper.setAlpha(castle, 0f);
        // All four views are made visible, so the cross-fade works whatever visibility an earlier
        // call left behind.
        jewel.setVisibility(VISIBLE);
        castle.setVisibility(VISIBLE);
        grayJewel.setVisibility(VISIBLE);
        grayCastle.setVisibility(VISIBLE);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                com.nineoldandroids.view.ViewHelper.setAlpha(jewel, alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(castle, alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(grayJewel, 1.0f-alpha);
                com.nineoldandroids.view.ViewHelper.setAlpha(grayCastle, 1.0f-alpha);
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (!ObjectUtils.isNull(listener)) listener.onFinished();
            }
        });
        animator.setDuration(6000).start();
    }

    /**
     * Called once when a cross-fade animation ends.
     */
    public interface FinishListener {
        void onFinished();
    }

}
