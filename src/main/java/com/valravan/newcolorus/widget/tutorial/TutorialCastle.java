package com.valravan.newcolorus.widget.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.a.a.j;
import com.a.a.n;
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
     * Holds the current animation set so it can be cancelled before a new one replaces it.
     */
    private com.a.a.c animatorSet;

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
        jewelPanel = (FrameLayout) findViewById(R.id.tutorial_castle_framelayout_jewel_panel);
        jewel = (IconView) findViewById(R.id.tutorial_castle_iconview_jewel);
        grayJewel = (IconView) findViewById(R.id.tutorial_castle_iconview_gray_jewel);
        castle = (IconView) findViewById(R.id.tutorial_castle_iconview_castle);
        grayCastle = (IconView) findViewById(R.id.tutorial_castle_iconview_gray_castle);
    }

    @Override
    public void initData() {
        super.initData();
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
        // Stops any running animation so its end callback cannot fire after the view is released.
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.f();
            animatorSet.b();
        }
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_tutorial_castle;
    }

    /**
     * Runs one 3-second spin to 360 degrees while pulsing the alpha. The end listener calls this
     * method again, so it loops until another method replaces the set.
     */
    public void hasInflateLayout() {
        // The old set is stopped first so only one animation drives jewelPanel at a time.
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.f();
            animatorSet.b();
        }
        animatorSet = new com.a.a.c();
        animatorSet.a(j.a(jewelPanel, "alpha", 1.0f, 0.6f, 1.0f),
                j.a(jewelPanel, "rotation", 0.0f, 180.0f, 360.0f));
        animatorSet.a(new LinearInterpolator());
        animatorSet.a(new SimpleAnimatorListener() {
            @Override
            public void a(com.a.a.a_2 animation) {
                hasInflateLayout();
            }
        });
        animatorSet.c(3000).a();
    }

    /**
     * Takes the jewel from its current angle to a full turn. Past 180 degrees it goes on to 720,
     * so it never spins backwards.
     */
    public void finishRotation() {
        if (!ObjectUtils.isNull(animatorSet)) {
            animatorSet.f();
            animatorSet.b();
        }
        float currentRotation = com.a.c.a_2.b(jewelPanel);
        boolean isLevelUp = currentRotation > 180.0f;
        float endRotation = isLevelUp ? 360.0f*2 : 360.0f;
        // extra duration grows with the rotation still left to the end angle
        float rotation = (isLevelUp ? 360.0f-currentRotation : -currentRotation)*16.666666f;

        animatorSet = new com.a.a.c();
        // Alpha starts from its current value so a mid-pulse stop does not jump visibly.
        animatorSet.a(j.a(jewelPanel, "alpha", com.a.c.a_2.a(jewelPanel), 1.0f),
                j.a(jewelPanel, "rotation", currentRotation, endRotation));
        animatorSet.a(new DecelerateInterpolator());
        animatorSet.c(6000+(int)(rotation)).a();
    }

    /**
     * Stops the spin, then cross-fades over 3 seconds from the coloured pair to the gray pair.
     */
    public void showGrayJewel(final FinishListener listener) {
        finishRotation();

        // The gray views are set transparent before they are made visible, so they do not flash at
        // full opacity.
        com.a.c.a_2.a(grayJewel, 0f);
        com.a.c.a_2.a(grayCastle, 0f);
        grayJewel.setVisibility(View.VISIBLE);
        grayCastle.setVisibility(View.VISIBLE);

        n animator = n.b(0.0f, 1.0f);
        animator.a(new LinearInterpolator());
        animator.a(new n.b() {
            @Override
            public void a(n animation) {
                float alpha = (float) animation.l();
                com.a.c.a_2.a(jewel, 1.0f-alpha);
                com.a.c.a_2.a(castle, 1.0f-alpha);
                com.a.c.a_2.a(grayJewel, alpha);
                com.a.c.a_2.a(grayCastle, alpha);
            }
        });
        animator.a(new SimpleAnimatorListener() {
            @Override
            public void a(com.a.a.a_2 animation) {
                // The listener is optional and is called only when the fade ends.
                if (!ObjectUtils.isNull(listener)) listener.onFinished();
            }
        });
        animator.d(3000).a();
    }

    /**
     * Restarts the looping spin and cross-fades the gray pair back to colour over 6 seconds.
     */
    public void showJewel(final FinishListener listener) {
        hasInflateLayout();

        // The coloured views start transparent so the fade-in begins from nothing.
        com.a.c.a_2.a(jewel, 0.0f);
        com.a.c.a_2.a(castle, 0f);
        jewel.setVisibility(VISIBLE);
        castle.setVisibility(VISIBLE);
        grayJewel.setVisibility(VISIBLE);
        grayCastle.setVisibility(VISIBLE);

        n animator = n.b(0.0f, 1.0f);
        animator.a(new LinearInterpolator());
        animator.a(new n.b() {
            @Override
            public void a(n animation) {
                float alpha = (float) animation.l();
                com.a.c.a_2.a(jewel, alpha);
                com.a.c.a_2.a(castle, alpha);
                com.a.c.a_2.a(grayJewel, 1.0f-alpha);
                com.a.c.a_2.a(grayCastle, 1.0f-alpha);
            }
        });
        animator.a(new SimpleAnimatorListener() {
            @Override
            public void a(com.a.a.a_2 animation) {
                if (!ObjectUtils.isNull(listener)) listener.onFinished();
            }
        });
        animator.d(6000).a();
    }

    public interface FinishListener {
        void onFinished();
    }

}
