/*
 * Draws a horizontal bar in the shape of a hexagon with pointed ends, outlined in white and filled
 * from the left in translucent white, and animates that fill. startAnimation or startAnimationTo
 * starts a linear ValueAnimator. Each frame stores its value in progress and invalidates the view,
 * and drawForeground turns progress and maxValue into a fill width. An optional
 * ProgressEndListener is told when the animation ends. releaseResources stops a running animation
 * without telling it.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class ResultProgressBar extends ResizeTextView {
    /**
     * Current fill, in the same units as maxValue. It is kept between animations, so the next
     * animation starts from this value.
     */
    private int progress;
    private int maxValue;

    private int strokeWidth;
    private int insetX;

    private ValueAnimator animator;

    private ProgressEndListener endListener;

    public ResultProgressBar(Context context) {
        this(context, null);
    }

    public ResultProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        // insetX is the horizontal distance from each point to where the flat top and bottom edges
        // begin; strokeWidth is the outline width. Both are scaled from the screen height.
        insetX = ScreenScaler.getInstance().scaleHeight(34);
        strokeWidth = ScreenScaler.getInstance().scaleHeight(3);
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

        // Wipes the canvas, including anything super drew, so the compositing below sees only this
        // shape.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setStrokeWidth(strokeWidth);

        // Edges sit half a stroke inside the bounds so the outline is not cut off. For example,
        // h=40 and strokeWidth=3 put the top at 1.5, the bottom at 38.5 and both points at y=20.
        float strokeRadius = strokeWidth / 2.0f;
        float right = w - strokeRadius;
        float bottom = h - strokeRadius;
        float halfH = h / 2.0f;
        // Fill width scales linearly with progress, e.g. w=300, maxValue=10, progress=4 gives 120.
        // maxValue stays 0 until an animation starts; the bar is then drawn empty.
        float progressW = maxValue == 0 ? 0 : (w / (float)maxValue) * progress;

        Path path = new Path();
        path.moveTo(strokeRadius + insetX, strokeRadius);
        path.lineTo(right - insetX, strokeRadius);
        path.lineTo(right, halfH);
        path.lineTo(right - insetX, bottom);
        path.lineTo(strokeRadius + insetX, bottom);
        path.lineTo(strokeRadius, halfH);
        path.close();

        // This first pass fills the whole shape in opaque white, because FILL is the default
        // style. It serves only as the mask for the next two draws.
        canvas.drawPath(path, paint);

        // SRC_IN keeps only pixels where the shape already exists, so this rectangle recolors the
        // part of the shape left of progressW in translucent white without spilling outside the
        // outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white_30));

        canvas.drawRect(0, 0, progressW, h, paint);

        // CLEAR then erases the part of the shape right of progressW, which leaves the empty part
        // of the bar transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawRect(progressW, 0, w, h, paint);

        paint.setXfermode(null);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setStyle(Paint.Style.STROKE);

        // The same path is then stroked in opaque white with no transfer mode, so the outline
        // shows over both the filled part and the cleared part.
        canvas.drawPath(path, paint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        // Listeners are removed before cancel because cancelling a running animator also reports
        // its end, which would otherwise call endListener.
        if(!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    public void startAnimation(int endValue, int maxValue, int playTime, ProgressEndListener listener) {
        startAnimationTo(progress, endValue, maxValue, playTime, listener);
    }

    public void startAnimationTo(int startValue, int endValue, int maxValue, int playTime, ProgressEndListener listener) {
        // The old animator is detached before it is cancelled, so its end callback cannot run.
        if(!ObjectUtils.isNull(animator)) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }

        endListener = listener;
        this.maxValue = maxValue;

        // The animator always starts from the current progress. Each update unboxes the Integer
        // value and asks for a redraw.
        animator = ValueAnimator.ofInt(progress, endValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //現在の値を取得
                progress = (int)animator.getAnimatedValue();

                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!ObjectUtils.isNull(endListener))
                    endListener.onEnd();
            }
        });

        animator.setDuration(playTime).
                start();
    }

    public interface ProgressEndListener {
        void onEnd();
    }
}
