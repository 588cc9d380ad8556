/*
 * Pops up a point badge at a random position inside a rectangle supplied by the caller, then
 * animates it away. Each showPoint call creates a new ContestResultPointView and adds it as a
 * child at the scaled point size. It then chains two animations: a 200 ms scale from zero to full
 * size, and a 500 ms accelerating fade-out while the badge rises by floatDistance, after which the
 * view removes itself. setRect must be called before any showPoint, because the random position
 * reads the rectangle's bounds.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.fragment.contest.ContestResultPointView;

public class ContestResultPointShowView extends BaseFrameLayout
{
    private final int maxPoints = 3;
    private final int fadeInDuration = 200;
    private final int fadeOutDuration = 500;
    private final int ringDuration = 700;

    /**
     * Scaled size of each point view. It is also subtracted from the rectangle's right and bottom,
     * so the badge's top-left corner is picked where the whole badge fits.
     */
    private int pointWidth;
    private int pointHeight;
    private int floatDistance;
    private boolean ended;
    /**
     * The area, in this view's coordinates, where badges may appear. It is stored by reference, so
     * later changes to the passed Rect affect new badges.
     */
    private Rect rect;

    public ContestResultPointShowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ContestResultPointShowView(final Context context) {
        this(context, null);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    public void initAttributes(final AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        // All three sizes use the height scale factor, the width included, so the badge keeps its
        // 161 to 151 ratio on any screen.
        floatDistance = ScreenScaler.getInstance().scaleHeight(100);
        pointWidth = ScreenScaler.getInstance().scaleHeight(161);
        pointHeight = ScreenScaler.getInstance().scaleHeight(151);
    }

    @Override
    public void readAttributes(final AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    // ============================================================
    // Draw
    // ============================================================

    @Override
    public void drawContent(final Canvas canvas, final int width, final int height) {
        super.drawContent(canvas, width, height);
    }

    // ============================================================
    // Size
    // ============================================================

    @Override
    public void updateSize(final int width, final int height) {
        super.updateSize(width, height);
    }

    // ============================================================
    // Notify
    // ============================================================

    @Override
    public void onValueChanged(final int id) {
        super.onValueChanged(id);
    }

    // ============================================================
    // Release
    // ============================================================

    @Override
    public void releaseResources() {
        super.releaseResources();

        ended = true;
    }

    // ============================================================
    // Private Methods
    // ============================================================

    private ContestResultPointView createPointView() {
        ContestResultPointView view = new ContestResultPointView(getContext());
        // Each call adds a new child, and nothing here limits how many exist at once, so rapid
        // calls produce overlapping badges.
        addView(view);
        ScreenScaler.getInstance().setViewSize(view, pointWidth, pointHeight);
        return view;
    }

    // ============================================================
    // Public Methods
    // ============================================================

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void showPoint() {
        spawnPoint();
    }

    private void spawnPoint() {
        final ContestResultPointView pointView = createPointView();
        pointView.setPoints(1);
        animatePoint(pointView);
    }

    private void animatePoint(final View view) {
        // Translation puts the badge at the random spot. It starts fully opaque at scale zero, so
        // it seems to grow into place.
        com.nineoldandroids.view.ViewHelper.setTranslationX(view, randomX());
        com.nineoldandroids.view.ViewHelper.setTranslationY(view, randomY());
        com.nineoldandroids.view.ViewHelper.setAlpha(view, 1f);
        com.nineoldandroids.view.ViewHelper.setScaleX(view, 0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(view, 0f);

        // Scale
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f}));
        scaleSet.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator endAction) {
                // Fade out
                AnimatorSet fadeOutSet = new AnimatorSet();
                fadeOutSet.playTogether(
                        ObjectAnimator.ofFloat(view, "alpha", new float[]{0f}),
                        ObjectAnimator.ofFloat(view, "translationY", new float[]{com.nineoldandroids.view.ViewHelper.getTranslationY(view) - floatDistance}));
                fadeOutSet.setInterpolator(new AccelerateInterpolator());
                fadeOutSet.addListener(new SimpleAnimatorListener()
                {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator finishAction) {
                        // Removing each finished view keeps children from piling up after many
                        // calls.
                        removeView(view);
                    }
                });
                fadeOutSet.setDuration(fadeOutDuration).start();
            }
        });
        scaleSet.setDuration(fadeInDuration).start();
    }

    private float randomX() {
        // For a rect from 0 to 500 and a point width of 161, the left edge lands in [0, 340).
        return randomBetween(rect.left, rect.right - pointWidth);
    }

    private float randomY() {
        return randomBetween(rect.top, rect.bottom - pointHeight);
    }

    private float randomBetween(int min, int max) {
        // Returns a value in [min, max + 1), so the result can exceed max by less than one pixel.
        // When max is below min, for example min 10 and max 5, the span is negative and results
        // fall in (6, 10].
        return (float) (Math.random() * (max - min + 1) + min);
    }
}
