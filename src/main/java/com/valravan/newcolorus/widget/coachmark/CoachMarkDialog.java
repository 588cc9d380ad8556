/*
 * Shows a non-cancelable, full-screen coach mark that hosts one area view and one motion view. A
 * caller first invokes showCircle, showRoundRect or showMotion, which only store parameters.
 * setupViews then makes one child visible and passes those parameters to it. A tap on the area or
 * a swipe on the motion view dismisses the dialog and notifies the CompletionListener.
 */
package com.valravan.newcolorus.widget.coachmark;

import android.graphics.Rect;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.CoachMarkInfo;

/**
 * Custom coach mark dialog
 */

public class CoachMarkDialog extends BaseDialogFragment {

    /**
     * Selects which child is shown: AREA uses the shape fields, while MOTION uses only hand and
     * bounds.
     */
    private CoachMarkInfo.CoachMarkType type;
    private CoachMarkInfo.CoachMarkShape shape;
    private CoachMarkInfo.CoachMarkHand hand;

    // circle
    private float centerX;
    private float centerY;
    private int radius;

    // rectangle
    private Rect bounds;

    // animated
    private boolean animated;

    /**
     * Both children come from the layout; setupViews keeps exactly one of them visible.
     */
    private CoachMarkArea area;
    private CoachMarkMotion motion;

    private CompletionListener listener;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_coach_mark;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.TransparentDialog;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // Back presses and outside touches cannot close the dialog, so it ends only through a tap
        // or a swipe.
        this.setCancelable(false);

        // A show method must have been called before this runs, because type and the geometry
        // fields are read here. area and motion must also already be found.
        switch(this.type) {
            case AREA:
                this.area.setVisibility(View.VISIBLE);
                this.motion.setVisibility(View.GONE);

                switch(this.shape) {
                    case CIRCLE:
                        this.area.showCircle(
                                this.hand
                                , this.centerX, this.centerY
                                , this.radius
                                , this.animated);
                        break;
                    case ROUND_RECT:
                        // No center is passed for a rounded rectangle; the area view derives its
                        // own center from the rectangle.
                        this.area.showRoundRect(
                                this.hand
                                , this.bounds
                                , this.radius
                                , this.animated);
                        break;
                }

                break;
            case MOTION:
                this.area.setVisibility(View.GONE);

                this.motion.setVisibility(View.VISIBLE);
                this.motion.startMotion(this.hand, this.bounds);
                break;
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        this.area = (CoachMarkArea)view.findViewById(R.id.coach_mark_coachmarkarea);
        this.motion = (CoachMarkMotion)view.findViewById(R.id.coach_mark_coachmarkmotion);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        // Both children finish the same way: the dialog dismisses first, then notifies the
        // completion listener if one is set.
        this.area.setOnCoachMarkAreaListener(
                new CoachMarkArea.AreaTapListener() {
                    @Override
                    public void onTapped() {
                        // end
                        dismiss();
                        if(!ObjectUtils.isNull(listener)) {
                            listener.onCompleted();
                        }
                    }
                });
        this.motion.setOnCoachMarkMotionListener(
                new CoachMarkMotion.SwipeListener(){
                    @Override
                    public void onSwiped() {
                        // end
                        dismiss();
                        if(!ObjectUtils.isNull(listener)) {
                            listener.onCompleted();
                        }
                    }
                });
    }

    @Override
    public void clearCache() {
        // Dropping the listener here stops a completed callback from reaching the caller after the
        // dialog's cache is cleared.
        this.listener = null;

        super.clearCache();
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; nothing is drawn until setupViews hands them to the area view.
     */
    public void showCircle(
            CoachMarkInfo.CoachMarkHand hand
            , float centerX, float centerY
            , int radius
            , boolean animated) {
        this.type = CoachMarkInfo.CoachMarkType.AREA;
        this.shape = CoachMarkInfo.CoachMarkShape.CIRCLE;

        this.hand = hand;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.animated = animated;
    }

    public void showRoundRect(
            CoachMarkInfo.CoachMarkHand hand
            , Rect rect
            , int radius
            , boolean animated) {
        this.type = CoachMarkInfo.CoachMarkType.AREA;
        this.shape = CoachMarkInfo.CoachMarkShape.ROUND_RECT;

        this.hand = hand;
        this.bounds = rect;
        this.radius = radius;
        this.animated = animated;
    }

    /**
     * bounds is used by the motion view both as the zone where a swipe must start and as the
     * painted track.
     */
    public void showMotion(CoachMarkInfo.CoachMarkHand hand, Rect rect) {
        this.type = CoachMarkInfo.CoachMarkType.MOTION;

        this.hand = hand;
        this.bounds = rect;
    }

    /**
     * Completion listener for coach mark
     */
    public interface CompletionListener {
        /**
         * Called once the user has tapped the highlighted area or swiped on the motion view.
         */
        void onCompleted();
    }
}
