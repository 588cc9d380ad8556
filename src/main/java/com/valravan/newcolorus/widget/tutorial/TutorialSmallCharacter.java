/*
 * Small tutorial character view that can wear either of two portraits and plays three animations,
 * each timed against SoundManager cues. popIn grows the whole view from nothing with a bounce,
 * popOut and popOutDelayed swell it and shrink it away before hiding it, and startIdleAnimation
 * squashes the icon three times. Each sound delay is computed from the same startDelay as its
 * animation so the two stay in step. No animator is kept in a field, so overlapping calls run side
 * by side and nothing is cancelled on release.
 */
package com.valravan.newcolorus.widget.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class TutorialSmallCharacter extends BaseFrameLayout {

    private IconView characterIcon;

    public TutorialSmallCharacter(Context context) {
        this(context, null);
    }

    public TutorialSmallCharacter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_tutorial_small_character;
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
    public void initViews() {
        super.initViews();
        characterIcon = (IconView) findViewById(R.id.tutorial_small_character_iconview_character);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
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
    public void onValueChanged(int newValue) {
        super.onValueChanged(newValue);
    }

    @Override
    public void releaseResources() {

        super.releaseResources();
    }

    public void showDimCharacter() {
        // The Dim portrait uses a 108 by 176 scaled size and a last margin value of 60; the Hue
        // one uses 120 by 208 and 50.
        characterIcon.setDrawableResId(R.drawable.tutorial_small_dim_character_icon)
                .setScaledSize(108, 176)
                .refresh();

        ScreenScaler.getInstance().setViewMarginScaledWidth(characterIcon, 0, 0, 0, 60);
    }

    public void showHueCharacter() {
        characterIcon.setDrawableResId(R.drawable.tutorial_small_hue_character_icon)
                .setScaledSize(120, 208)
                .refresh();

        ScreenScaler.getInstance().setViewMarginScaledWidth(characterIcon, 0, 0, 0, 50);
    }

    public void popIn(int startDelay, final OnFinishListener callback) {
        // The sound gets the same delay as the animation so the pop and its cue start together.
        SoundManager.getInstance().playTutorialChaIn(startDelay);
        // Scale is set to 0 before the view is shown, so it does not appear at full size during
        // the start delay.
        com.nineoldandroids.view.ViewHelper.setScaleX(this, 0.0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(this, 0.0f);
        setVisibility(VISIBLE);

        AnimatorSet showAnimator = new AnimatorSet();
        // Five keyframes spread over 600 ms give four 150 ms segments: overshoot to 1.2, dip to
        // 0.6, rebound to 1.1, then settle at 1.0.
        showAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", new float[]{0.0F, 1.2F, 0.6F, 1.1F, 1.0F}),
                ObjectAnimator.ofFloat(this, "scaleY", new float[]{0.0F, 1.2F, 0.6F, 1.1F, 1.0F})
        );
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (!ObjectUtils.isNull(callback)) {
                    callback.onFinish();
                }
            }
        });
        showAnimator.setStartDelay((long) startDelay);
        showAnimator.setDuration(600L)
                .start();
    }

    public void popOut(final OnFinishListener callback) {
        popOutDelayed(0, callback);
    }
    public void popOutDelayed(int startDelay, final OnFinishListener callback) {
        // The sound is set 200 ms after the animation starts, midway through its 400 ms run.
        SoundManager.getInstance().playTutorialChaOut(startDelay + 200);
        AnimatorSet hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0F, 1.6F, 0.0F}),
                ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.0F, 1.6F, 0.0F})
        );
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // GONE removes the view from layout; it is left at scale 0, which popIn resets
                // before showing it again.
                setVisibility(View.GONE);
                if (!ObjectUtils.isNull(callback)) {
                    callback.onFinish();
                }
            }
        });
        // An interpolator set on the AnimatorSet applies to both child animators.
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.setStartDelay(startDelay);
        hideAnimator.setDuration(400L)
                .start();
    }

    public void startIdleAnimation(int startDelay) {
        SoundManager soundManager = SoundManager.getInstance();
        // The sounds fall at 600, 1500 and 2400 ms, while the squash peaks, at keyframes 2, 5 and
        // 8 of 9 segments over 3000 ms, come at about 667, 1667 and 2667 ms.
        soundManager.playTutorialMagic01(startDelay + 600);
        soundManager.playTutorialMagic02(startDelay + 1500);
        soundManager.playTutorialMagic03(startDelay + 2400);

        // squash and stretch from the bottom center of the icon
        com.nineoldandroids.view.ViewHelper.setPivotX(characterIcon, characterIcon.getWidth() / 2.0f);
        // If the icon has not been laid out yet, its width and height are 0 and the pivot falls at
        // its top-left corner.
        com.nineoldandroids.view.ViewHelper.setPivotY(characterIcon, characterIcon.getHeight());

        AnimatorSet idleAnimator = new AnimatorSet();
        idleAnimator.playTogether(
                    ObjectAnimator.ofFloat(characterIcon, "scaleX", new float[]{1.0F, 1.0F, 1.2F, 1.0F, 1.0F, 1.2F, 1.0F, 1.0F, 1.2F, 1.0F}),
                    ObjectAnimator.ofFloat(characterIcon, "scaleY", new float[]{1.0F, 1.0F, 0.8F, 1.0F, 1.0F, 0.8F, 1.0F, 1.0F, 0.8F, 1.0F})
        );
        idleAnimator.setInterpolator(new LinearInterpolator());
        idleAnimator.setStartDelay(startDelay);
        idleAnimator.setDuration(3000L)
                .start();
    }

    /**
     * Separate from TutorialChat.OnFinishListener; in popIn and popOutDelayed it may be null.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
