/*
 * Shows an integer that counts from one value to another on screen. Each start cancels the
 * previous animator, builds a fresh ValueAnimator with the currently configured duration and
 * interpolator, and writes every animated value as text, optionally through a DecimalFormat. The
 * last shown value is kept in currentValue, so animateTo can continue from wherever the previous
 * count stopped. An optional listener hears when a count starts and when it ends.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.widget.ResizeTextView;

import java.text.DecimalFormat;

public class CountAnimationTextView extends ResizeTextView {

    /**
     * Replaced with a new instance on every start; null until the first count.
     */
    private ValueAnimator animator;
    /**
     * Stays 0 until setDuration is called, so a count started before then jumps straight to its
     * target.
     */
    private long duration;
    private Interpolator interpolator;

    /**
     * 현재 출력되고있는 값
     */
    private int currentValue;
    private CountAnimationListener listener;

    /**
     * When null, values are printed with String.valueOf. For example, a "#,##0" pattern turns 1500
     * into "1,500".
     */
    private DecimalFormat format;

    public CountAnimationTextView(Context context) {
        this(context, null);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

    }

    @Override
    public void setupViews() {
        super.setupViews();

    }

    @Override
    public void setupData() {
        super.setupData();

    }

    @Override
    public void setupListeners() {
        super.setupListeners();

    }

    @Override
    public void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);

    }

    @Override
    public void drawForeground(Canvas canvas, int w, int h) {
        super.drawForeground(canvas, w, h);

    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        // Listeners are stripped before cancelling, so the cancel does not trigger onCountFinished
        // on a listener during teardown.
        if (!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        // Drops the listener reference so the released view no longer calls back into its owner.
        if (!ObjectUtils.isNull(listener)) {
            listener = null;
        }
    }

    /**
     * Starts from the value currently shown, which is mid-count if another animation is still
     * running, so the number never jumps backwards.
     */
    public void animateTo(int changeValue) {
        startAnimation(currentValue, changeValue);
    }

    /**
     * 현재 수에서 변경될 수로 애니메이션시작
     *
     * @param from 현재수
     * @param to   변경될 수
     */
    public void startAnimation(int from, int to) {
        // Removing listeners before cancel stops the interrupted run's end callback from reporting
        // a finish that did not happen.
        if (!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        // A fresh animator picks up any duration or interpolator changed since the last start.
        initAnimator();

        animator.setIntValues(new int[]{from, to});

        // Cancellation and repeat are ignored; only start and end reach the listener, and each
        // checks for null because a listener is optional.
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                if (listener == null) return;
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (listener == null) return;
                listener.onCountFinished();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });

        animator.start();
    }


    /**
     * Setters return this so calls can be chained. They only affect counts started afterwards,
     * because initAnimator reads the fields at start time.
     */
    public CountAnimationTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public CountAnimationTextView setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public CountAnimationTextView setFormat(DecimalFormat format) {
        this.format = format;
        return this;
    }

    public CountAnimationTextView setListener(CountAnimationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 애니메이터 초기화
     */
    private void initAnimator() {
        animator = new ValueAnimator();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Storing every frame's value is what lets animateTo resume from the exact number
                // on screen.
                currentValue = (Integer) animation.getAnimatedValue();


                String value;
                if (format == null) {
                    value = String.valueOf(currentValue);
                } else {
                    value = format.format(currentValue);
                }

                setText(value);
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
    }


    /**
     * onCountFinished fires when the count ends normally; a restart or release strips the
     * listeners first, so it does not fire then.
     */
    public interface CountAnimationListener {
        void onStart();

        void onCountFinished();
    }
}
