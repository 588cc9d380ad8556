/*
 * Draws a dimming overlay with a darker track rectangle and loops a hand icon sliding left or
 * upward to demonstrate a swipe. startMotion stores the hand and track bounds and starts an
 * endless linear animator that moves the icon. onTouchEvent accepts a gesture only if it starts
 * inside the track. It reports SwipeListener.onSwiped once the finger has moved far enough in the
 * hand's direction. startMotion must run before the first draw or touch, since both read bounds.
 */
package com.valravan.newcolorus.widget.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.icon.MirroredIconView;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Custom view for coach mark of motion
 */

public class CoachMarkMotion extends BaseFrameLayout {

    private int overlayColor;
    private int trackColor;

    /**
     * swipeThreshold is the distance, in scaled pixels, that the finger must travel in the hand's
     * direction before a swipe is reported.
     */
    private int swipeThreshold;
    /**
     * travelDistance is how far, in scaled pixels, the hand icon slides on each loop of the
     * animation.
     */
    private int travelDistance;
    private Rect bounds;

    /**
     * True only when the latest DOWN landed inside bounds; move events count only while it is set.
     */
    private boolean touching;
    private int downX;
    private int downY;

    private ValueAnimator handAnimator;

    private IconView handIcon;
    private CoachMarkInfo.CoachMarkHand hand;

    private SwipeListener listener;

    public CoachMarkMotion(Context context) {
        this(context, null);
    }


    public CoachMarkMotion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
        this.overlayColor = ContextCompat
                .getColor(
                        getContext()
                        , R.color.black_70);
        this.trackColor = ContextCompat
                .getColor(
                        getContext()
                        , R.color.black_40);
        this.swipeThreshold
                = ScreenScaler
                .getInstance()
                .scaleHeight(100);
        this.travelDistance
                = ScreenScaler
                .getInstance()
                .scaleHeight(200);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The hand icon is created here, so startMotion depends on this having run.
        this.handIcon = new MirroredIconView(getContext());
        this.handIcon.setDrawableResId(R.drawable.coach_mark_motion_hand_icon)
                .setScaledSize(146, 227)
                .refresh();
        // CENTER combined with BOTTOM leaves the icon horizontally centered on the bottom edge.
        // leftMargin then shifts it right by half the travel, so a leftward slide of
        // travelDistance ends as far left of center as it started right.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , Gravity.CENTER | Gravity.BOTTOM);
        layoutParams.leftMargin = this.travelDistance / 2;
        this.addView(handIcon, layoutParams);
    }

    @Override
    public void initData() {
        super.initData();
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

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(this.overlayColor);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setColor(this.trackColor);
        // The track uses normal blending over the overlay, so the swipe zone looks darker rather
        // than cut out.
        canvas.drawRect(this.bounds, paint);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        // Listeners are removed before cancel so that no update callback moves the icon after
        // release.
        this.listener = null;

        if(!ObjectUtils.isNull(this.handAnimator)) {
            this.handAnimator.removeAllListeners();
            this.handAnimator.removeAllUpdateListeners();
            this.handAnimator.cancel();
        }

        super.releaseResources();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y= (int)event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;

                // A gesture counts only if it starts inside the track; a DOWN outside bounds
                // blocks swipe detection until the next DOWN.
                this.touching = this.bounds.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.touching) {
                    // LEFT expects a leftward swipe measured as downX - x, and any other hand
                    // expects an upward swipe measured as downY - y. With a threshold of 100, a
                    // finger moving from x 600 to 480 gives 120 and fires.
                    if(this.hand == CoachMarkInfo.CoachMarkHand.LEFT) {
                        if(this.downX - x > this.swipeThreshold
                                && !ObjectUtils.isNull(this.listener)) {
                            this.listener.onSwiped();
                        }
                    } else {
                        if(this.downY - y > this.swipeThreshold
                                && !ObjectUtils.isNull(this.listener)) {
                            this.listener.onSwiped();
                        }
                    }
                }
                break;
        }
        // Consuming DOWN is what keeps MOVE events coming to this view.
        return true;
    }

    public void setOnCoachMarkMotionListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void startMotion(CoachMarkInfo.CoachMarkHand hand, Rect bounds) {
        this.hand = hand;
        this.bounds = bounds;

        if(!ObjectUtils.isNull(this.handAnimator)) {
            this.handAnimator.removeAllListeners();
            this.handAnimator.removeAllUpdateListeners();
            this.handAnimator.cancel();
        }

        // The value runs from 0 to minus travelDistance, so LEFT slides the hand left and any
        // other hand slides it up.
        this.handAnimator = ValueAnimator.ofInt(new int[]{0, -travelDistance});
        if(hand == CoachMarkInfo.CoachMarkHand.LEFT) {
            this.handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();

                    ViewHelper.setTranslationX(handIcon, value);
                }
            });
        } else {
            this.handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();

                    ViewHelper.setTranslationY(handIcon, value);
                }
            });
        }

        // A linear interpolator keeps the slide at constant speed; each pass takes 1000 ms before
        // jumping back to the start.
        this.handAnimator.setInterpolator(new LinearInterpolator());
        // restart from the beginning and repeat forever
        this.handAnimator.setRepeatMode(1);
        this.handAnimator.setRepeatCount(-1);
        this.handAnimator.setDuration(1000).start();
    }

    /**
     * Listener for swipe
     */
    public interface SwipeListener {
        /**
         * Called from a move event once the finger, having started inside the track, has passed
         * the threshold in the hand's direction.
         */
        void onSwiped();
    }
}
