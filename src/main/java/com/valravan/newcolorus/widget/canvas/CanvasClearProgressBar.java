/*
 * Draws a horizontal progress bar behind a count label and animates it. drawForeground paints a
 * full-width background bar and then a filled part in proportion to currentProgress over
 * scaledMax. startProgress animates an integer from the start count to the target count, updating
 * the label as "n/max". It calls the completion listener when the animation ends. Targets below
 * 100 are scaled up so the animation always steps through at least 100 integer values.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class CanvasClearProgressBar extends ResizeTextView {

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Held in scaled units, the same units as scaledMax, not in real counts.
     */
    private int currentProgress;
    private int scaledMax;
    private int maxCount;
    /**
     * The multiplier from real counts to animated units: 100/target when the target is below 100,
     * otherwise 1.
     */
    private float scale;

    private ValueAnimator animator;
    private CompleteListener completeListener;

    public CanvasClearProgressBar(Context context) {
        this(context, null);
    }

    public CanvasClearProgressBar(Context context, AttributeSet attrs) {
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
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);

        Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectPaint.setColor(ContextCompat.getColor(getContext(), R.color.canvas_clear_secondary_progress));
        canvas.drawRect(0, 0, width, height, rectPaint);

        // Example: with a width of 300, a max of 10 and a target of 5, the scale is 20 and
        // scaledMax is 200, so a progress of 100 fills 150 pixels.
        float progressWidth = (width / (float) scaledMax) * currentProgress;
        rectPaint.setColor(ContextCompat.getColor(getContext(), R.color.canvas_clear_progress));
        canvas.drawRect(0, 0, progressWidth, height, rectPaint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        // Listeners are removed before cancel so that cancelling does not fire the completion
        // callback.
        if (!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    /**
     * Any running animation is dropped without calling its listener. startDelay is passed to
     * setDuration, so it sets how many milliseconds the animation runs.
     */
    public void startProgress(int startCount, int targetCount, int maxCount, int startDelay, CompleteListener completeListener) {
        if (!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        this.completeListener = completeListener;
        this.maxCount = maxCount;

        // A zero target skips the animation, shows "0/max" with an empty bar and never calls the
        // completion listener.
        if (targetCount == 0) {
            scaledMax = maxCount;
            currentProgress = 0;
            setText("0" + "/" + this.maxCount);
            invalidate();
        }
        else {
            // Example: a target of 5 gives a scale of 20 and an endCount of 100, and a start of 2
            // begins at 40. A target of 250 keeps a scale of 1 and ends at 250.
            scale = targetCount < 100 ? 100f / targetCount : 1f;
            int endCount = Math.max(targetCount, 100);
            scaledMax = (int) (maxCount * scale);

            animator = ValueAnimator.ofInt((int) (startCount * scale), endCount);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    currentProgress = (Integer) animator.getAnimatedValue();
                    // Dividing by scale turns the animated value back into a real count, so 40 out
                    // of 100 animated units at a scale of 20 shows as 2.
                    int displayProgress = scale != 0 ? (int) (currentProgress / scale) : 0;
                    setText(displayProgress + "/" + CanvasClearProgressBar.this.maxCount);
                    invalidate();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    if (!ObjectUtils.isNull(CanvasClearProgressBar.this.completeListener)) {
                        CanvasClearProgressBar.this.completeListener.onComplete();
                    }
                }
            });
            animator.setDuration(startDelay).start();
        }
    }
}
