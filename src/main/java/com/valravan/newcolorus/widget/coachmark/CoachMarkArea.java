/*
 * Draws a dimming overlay with a transparent hole, either a circle or a rounded rectangle, and
 * shows a hand icon that bobs beside the hole. A show method stores the shape geometry, places the
 * hand, and then starts two animators. The hand animator offsets the icon around its resting
 * position. The reveal animator grows revealProgress, which drawContent uses to scale the hole.
 * Once revealProgress reaches 1, a finger lift inside the shape's hit area reports a tap through
 * AreaTapListener. releaseResources stops both animators.
 */
package com.valravan.newcolorus.widget.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.MirroredIconView;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Custom view for coach mark of area
 */

public class CoachMarkArea extends BaseFrameLayout {

    /**
     * Color of the dimming layer painted over the whole view; initStyle loads it from a color
     * resource.
     */
    private int overlayColor;

    /**
     * Selects which hole drawContent punches and which hit area onTouchEvent tests; it stays null
     * until a show method runs.
     */
    private CoachMarkInfo.CoachMarkShape shape;

    // circle
    private float centerX;
    /**
     * For CIRCLE these hold the absolute center in view coordinates; showRoundRect instead stores
     * half the rectangle's width and height here, as offsets from bounds.left and bounds.top.
     */
    private float centerY;
    /**
     * Circle radius for CIRCLE, corner radius for ROUND_RECT.
     */
    private int radius;

    // rectangle
    private Rect bounds;

    /**
     * Fraction from 0 to 1 of the hole's full size; it scales the drawn hole, and taps are ignored
     * until it equals 1.
     */
    private float revealProgress;

    private boolean animated;

    private ValueAnimator revealAnimator;
    private ValueAnimator handAnimator;

    private CoachMarkInfo.CoachMarkHand hand;
    private MirroredIconView handIcon;
    /**
     * Resting translation computed by positionHand; the hand animation adds its offset to these
     * values each frame.
     */
    private float handX;
    private float handY;

    private AreaTapListener listener;

    public CoachMarkArea(Context context) {
        this(context, null);
    }

    public CoachMarkArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
        overlayColor = ContextCompat.getColor(getContext(), R.color.black_70);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // The hand icon is created here, so positionHand and startHandAnimation depend on this
        // having run before any show method.
        this.handIcon = new MirroredIconView(getContext());
        this.handIcon.setDrawableResId(R.drawable.coach_mark_hand_icon)
                .setScaledSize(99, 90)
                .refresh();
        // Top-start gravity pins the icon at the origin, so the translations set later act as
        // plain view coordinates for its top-left corner.
        this.addView(handIcon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
                , Gravity.TOP | Gravity.START));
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
        // The overlay is drawn first because the DST_OUT paint below can only clear pixels already
        // on this canvas.
        canvas.drawRect(0, 0, width, height, paint);

        // shape
        paint.setColor(Color.WHITE);
        // DST_OUT removes destination pixels wherever the source is opaque, so the white shape
        // becomes a transparent hole in the overlay and the white itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        switch(shape) {
            case CIRCLE:
                // The hole's radius grows with progress; a radius of 100 at progress 0.5 draws 50.
                canvas.drawCircle(
                        centerX, centerY
                        , radius * revealProgress
                        , paint);
                break;
            case ROUND_RECT:
                // The rectangle grows outward from its middle. For bounds (100, 200, 300, 260),
                // centerX is 100 and centerY is 30. At progress 0.5 this gives left 150, top 215,
                // right 250 and bottom 245, and at 1 it matches bounds exactly.
                float newLeft = bounds.left + (centerX - centerX * revealProgress);
                float newTop = bounds.top + (centerY - centerY * revealProgress);
                float newRight = bounds.left + (centerX + centerX * revealProgress);
                float newBottom = bounds.top + (centerY + centerY * revealProgress);

                RectF rect = new RectF(
                        newLeft,
                        newTop,
                        newRight,
                        newBottom);
                // Only the size is animated; the corner radius stays fixed throughout the reveal.
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
        }
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        // Listeners are removed before cancel so that no callback moves the icon or redraws the
        // view after release.
        this.listener = null;

        if(!ObjectUtils.isNull(this.handAnimator)) {
            this.handAnimator.removeAllListeners();
            this.handAnimator.removeAllUpdateListeners();
            this.handAnimator.cancel();
        }
        if(!ObjectUtils.isNull(this.revealAnimator)) {
            this.revealAnimator.removeAllListeners();
            this.revealAnimator.removeAllUpdateListeners();
            this.revealAnimator.cancel();
        }

        super.releaseResources();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.revealProgress != 1.0F) {
            // ignore touches until the reveal has finished
            return true;
        }

        // Only the finger lift is tested, so a tap is judged by where it ends.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            RectF rectF = new RectF();
            // The circle is hit-tested with its bounding square, so a lift in the square's corners
            // outside the circle also counts.
            switch (this.shape) {
                case CIRCLE:
                    rectF.set(
                            centerX - radius
                            , centerY - radius
                            , centerX + radius
                            , centerY + radius);
                    break;
                case RECT:
                case ROUND_RECT:
                    rectF.set(
                            (float)bounds.left
                            , (float)bounds.top
                            , (float)bounds.right
                            , (float)bounds.bottom);
                    break;
            }

            if(rectF.contains(x, y)
                    && !ObjectUtils.isNull(listener)) {
                listener.onTapped();
            }
        }
        // Returning true for every event, including DOWN, keeps the whole gesture in this view and
        // stops touches from reaching anything behind the overlay.
        return true;
    }

    public void setOnCoachMarkAreaListener(AreaTapListener listener) {
        this.listener = listener;
    }

    /**
     * positionHand must run before startHandAnimation, because the animation offsets from the
     * handX and handY it computes.
     */
    public void showCircle(
            CoachMarkInfo.CoachMarkHand hand
            , float centerX, float centerY
            , int radius
            , boolean animated) {
        this.shape = CoachMarkInfo.CoachMarkShape.CIRCLE;

        this.hand = hand;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.animated = animated;

        this.positionHand();

        this.startHandAnimation();

        this.startRevealAnimation();
    }

    public void showRoundRect(
            CoachMarkInfo.CoachMarkHand hand
            , Rect rect
            , int radius
            , boolean animated) {
        this.shape = CoachMarkInfo.CoachMarkShape.ROUND_RECT;

        this.hand = hand;
        this.bounds = rect;
        // These are half extents relative to the rectangle's own corner; drawContent adds
        // bounds.left and bounds.top back. For bounds (100, 200, 300, 260) this gives 100 and 30.
        this.centerX = (rect.right - rect.left) / 2.0F;
        this.centerY = (rect.bottom - rect.top) / 2.0F;
        this.radius = radius;
        this.animated = animated;

        this.positionHand();

        this.startHandAnimation();

        this.startRevealAnimation();
    }

    /**
     * Puts the hand beside the lower corner of the shape on the chosen side and shows it, or hides
     * it for NONE.
     */
    private void positionHand() {
        if(this.hand == CoachMarkInfo.CoachMarkHand.NONE) {
            this.handIcon.setVisibility(GONE);
        } else {
            // A negative scaled 20: adding it moves the icon up or left, and subtracting it moves
            // the icon right, so the hand overlaps the shape's edge.
            int temp = -ScreenScaler.getInstance().scaleHeight(20);
            switch(this.shape) {
                case CIRCLE:
                    switch (this.hand) {
                        case LEFT:
                            // In screen coordinates y grows downward, so angle 3π/4 is the
                            // circle's lower-left point; for center (500, 400) and radius 100 that
                            // point is about (429, 471). The icon is then shifted left by the
                            // scaled 99 also passed first to setScaledSize.
                            this.handX = (float) (centerX + Math.cos(3 * Math.PI / 4) * radius)
                                    - ScreenScaler.getInstance().scaleHeight(99)
                                    - temp;
                            this.handY = (float) (centerY + Math.sin(3 * Math.PI / 4) * radius)
                                    + temp;
                            break;
                        case RIGHT:
                            // Angle π/4 is the circle's lower-right point; the icon's top-left
                            // corner goes there, moved up and left by the scaled 20.
                            this.handX = (float) (centerX + Math.cos(Math.PI / 4) * radius)
                                    + temp;
                            this.handY = (float) (centerY + Math.sin(Math.PI / 4) * radius)
                                    + temp;
                            break;
                    }
                    break;
                case RECT:
                case ROUND_RECT:
                    switch(this.hand) {
                        case LEFT:
                            // For bounds (100, 200, 300, 260), x is 100 minus the half width of
                            // 100, plus the scaled 20, and y is 260 minus the scaled 20.
                            this.handX = bounds.left
                                    - ((bounds.right - bounds.left)/ 2.0F)
                                    - temp;
                            this.handY = (float)bounds.bottom
                                    + temp;
                            break;
                        case RIGHT:
                            this.handX = (float)bounds.right
                                    + temp;
                            this.handY = (float)bounds.bottom
                                    + temp;
                            break;
                    }
                    break;
            }


            this.handIcon.setMirrored(hand == CoachMarkInfo.CoachMarkHand.RIGHT);
            ViewHelper.setTranslationX(this.handIcon, handX);
            ViewHelper.setTranslationY(this.handIcon, handY);

            this.handIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Any previous hand animator is stripped of its listeners and cancelled first, so two
     * animators never fight over the icon.
     */
    private void startHandAnimation() {
        if(!ObjectUtils.isNull(this.handAnimator)) {
            this.handAnimator.removeAllListeners();
            this.handAnimator.removeAllUpdateListeners();
            this.handAnimator.cancel();
        }

        // The hand bobs by up to a scaled 30 pixels. LEFT moves down-left and RIGHT moves
        // down-right from the base position set in positionHand.
        this.handAnimator = ValueAnimator.ofInt(0
                , ScreenScaler.getInstance().scaleHeight(30));
        this.handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // NONE matches no case, so for a hidden hand the animator runs without moving
                // anything.
                switch(hand) {
                    case LEFT:
                        ViewHelper.setTranslationX(handIcon, handX - value);
                        ViewHelper.setTranslationY(handIcon, handY + value);
                        break;
                    case RIGHT:
                        ViewHelper.setTranslationX(handIcon, handX + value);
                        ViewHelper.setTranslationY(handIcon, handY + value);
                        break;
                }
            }
        });
        // repeat forever, reversing direction each time
        this.handAnimator.setRepeatCount(-1);
        this.handAnimator.setRepeatMode(2);
        // Each leg lasts 600 ms, so one full down-and-back cycle takes 1200 ms.
        this.handAnimator.setDuration(600).start();
    }

    private void startRevealAnimation() {
        if(!ObjectUtils.isNull(this.revealAnimator)) {
            this.revealAnimator.removeAllListeners();
            this.revealAnimator.removeAllUpdateListeners();
            this.revealAnimator.cancel();
        }

        // Animated mode redraws on every step as progress rises from 0 to 1 over 600 ms.
        if(this.animated) {
            this.revealAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    revealProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            this.revealAnimator.setDuration(600).start();
        } else {
            // Without animation the hole appears at full size in one redraw, and taps are accepted
            // at once.
            this.revealProgress = 1.0F;
            this.invalidate();
        }
    }

    /**
     * Listener for area
     */
    public interface AreaTapListener {
        /**
         * Called when a finger lifts inside the shape's hit area after the reveal has finished.
         */
        void onTapped();
    }
}
