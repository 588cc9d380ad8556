/*
 * Shows result values: a counting total-points number, a rank panel with the grade icon, and a
 * reward panel with the first reward's icon and amount, each panel behind a rotating circle.
 * initialize starts the endless circle rotation, pops both panels in to half scale and connects
 * the counter to this view, so it relies on setupViews having found the children. Callers then
 * fill the panels with showResult, drive the counter with setTotalPoints or animateTotalPoints,
 * and enlarge the panels with animateRevealPanels. When the counter reports its start, the caller
 * receives it as ResultValueListener.onComplete. stopCircleRotation and releaseResources both
 * cancel the rotation.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.widget.HelpDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ResultValueView extends BasicLinearLayout implements CountAnimationTextView.CountAnimationListener {

    /**
     * Runs both circle rotations at the same time and is kept so the rotation can be cancelled
     * later.
     */
    private AnimatorSet rotationSet;

    private CountAnimationTextView totalPointsView;
    private FrameLayout rankPanel, rewardPanel;
    private IconView rankCircle, rankIcon;
    private IconView rewardCircle, rewardIcon;
    private LinearLayout rewardLayout;
    private ResizeTextView rewardCountText;

    private ResultValueListener valueListener;

    public ResultValueView(Context context) {
        this(context, null);
    }

    public ResultValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        rotationSet = new AnimatorSet();
        // Each circle turns from its current rotation to 360 degrees over 9000 ms at constant
        // speed. A repeat count of -1 is infinite, so the turn restarts endlessly.
        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(rankCircle, "rotation", 360);
        rotation1.setRepeatCount(-1);
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(rewardCircle, "rotation", 360);
        rotation2.setRepeatCount(-1);

        rotationSet.playTogether(rotation1, rotation2);
        rotationSet.setInterpolator(new LinearInterpolator());
        rotationSet.setDuration(9000).start();

        // The panels start at scale 0, so they stay hidden until the pop-in below begins.
        ViewHelper.setScaleX(rankPanel, 0.0f);
        ViewHelper.setScaleY(rankPanel, 0.0f);
        ViewHelper.setScaleX(rewardPanel, 0.0f);
        ViewHelper.setScaleY(rewardPanel, 0.0f);

        // After a 400 ms delay, both panels grow to 0.7 and settle at 0.5 within 200 ms.
        // animateRevealPanels later takes them from that size to full size.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator handle1 = ObjectAnimator.ofFloat(rankPanel, "scaleX", 0.0f, 0.7f, 0.5f);
        ObjectAnimator handle2 = ObjectAnimator.ofFloat(rankPanel, "scaleY", 0.0f, 0.7f, 0.5f);
        ObjectAnimator handle3 = ObjectAnimator.ofFloat(rewardPanel, "scaleX", 0.0f, 0.7f, 0.5f);
        ObjectAnimator handle4 = ObjectAnimator.ofFloat(rewardPanel, "scaleY", 0.0f, 0.7f, 0.5f);

        animatorSet.playTogether(handle1, handle2, handle3, handle4);
        animatorSet.setStartDelay(400);
        animatorSet.setDuration(200).start();

        // Counted values are grouped by thousands, for example 12345 is shown as 12,345 where the
        // locale uses commas. This view receives the counter's callbacks.
        totalPointsView.setFormat(new DecimalFormat(",###")).
                setInterpolator(new DecelerateInterpolator()).
                setListener(this);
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

        totalPointsView = (CountAnimationTextView)findViewById(R.id.result_value_countanimationtextview_total_points);
        rankPanel = (FrameLayout)findViewById(R.id.result_value_framelayout_rank_count_panel);
        rewardPanel = (FrameLayout)findViewById(R.id.result_value_framelayout_reward_count_panel);

        rankCircle = (IconView)findViewById(R.id.result_value_iconview_rank_circle);
        rankIcon = (IconView)findViewById(R.id.result_value_iconview_rank);
        rewardCircle = (IconView)findViewById(R.id.result_value_iconview_reward_circle);
        rewardIcon = (IconView)findViewById(R.id.result_value_iconview_reward);

        rewardLayout = (LinearLayout)findViewById(R.id.result_value_linearlayout_reward_panel);
        rewardCountText = (ResizeTextView)findViewById(R.id.result_value_resizetextview_reward_count);
    }

    @Override
    public void setupData() {
        super.setupData();

        // Every size, padding and margin here goes through ScreenScaler. Each panel is 186 high,
        // the same height as the two dividers.
        ScreenScaler.getInstance().setViewPadding(this, 10, 0, 10, 34);

        ScreenScaler.getInstance().setViewSize(findViewById(R.id.result_value_view_left_divider), 2, 186);
        ScreenScaler.getInstance().setViewSize(findViewById(R.id.result_value_view_right_divider), 2, 186);

        ScreenScaler.getInstance().setViewSize(rankPanel, 200, 186);
        ScreenScaler.getInstance().setViewSize(rewardPanel, 200, 186);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rankPanel, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardPanel, 0, 20, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.result_value_countanimationtextview_total_points), 0, 0, 0, 8);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.result_value_resizetextview_reward_count), 0, 10, 0, 0);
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

        // Listeners are removed before cancel, so no end callbacks on the set run during teardown.
        if(!ObjectUtils.isNull(rotationSet)) {
            rotationSet.removeAllListeners();
            rotationSet.cancel();
        }
    }

    /**
     * Nothing is passed on when counting finishes.
     */
    @Override
    public void onCountFinished() {

    }

    /**
     * Passed on as onComplete when the counter reports its start. It is skipped if no listener has
     * been set.
     */
    @Override
    public void onStart() {
        if(!ObjectUtils.isNull(valueListener))
            valueListener.onComplete();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_result_value;
    }

    public void setOnResultValueListener(ResultValueListener listener) {
        valueListener = listener;
    }

    /**
     * Sets the rank icon from the grade and the reward panel from the first reward item only. If
     * anything in the block throws, the error is printed and the remaining updates are skipped.
     */
    public void showResult(WorkInfo.GradeType gradeType, Reward reward) {
        try {
            rankIcon.setDrawableResId(WorkInfo.getGradeLargeIcon(gradeType)).
                    setScaledSize(86, 86).
                    refresh();

            //報酬
            int rewardIcon = 0;
            // The defaults are the no-reward text and icon 0, and they are used unless a first
            // item exists.
            String rewardCount = getResources().getString(R.string.result_value_reward_no);

            boolean isReward = false;
            if (!ObjectUtils.isNull(reward)) {
                ArrayList<MoneyProduct> rewardItems = reward.getRewardItems();
                // A null reward, an empty item list or a null first item all count as no reward.
                // With two items, only the first is shown: its icon, and a plus sign before its
                // comma-formatted base price, for example +1,500 for 1500.
                if(rewardItems.size() > 0 && !ObjectUtils.isNull(rewardItems.get(0))) {
                    isReward = true;

                    rewardIcon = MoneyInfo.getRewardIconResId(rewardItems.get(0).getMoneyType());
                    rewardCount = "+" + TextUtil.formatWithCommas(rewardItems.get(0).getBasePrice());
                }
            }

            // With no reward, the panel shows the placeholder icon and a tap opens a help dialog.
            // With a reward, the click handler is removed, so a handler set by an earlier call
            // does not stay.
            if(!isReward) {
                rewardIcon = R.drawable.reward_no_icon;

                rewardPanel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing when there is no current activity or when it is finishing.
                        BasicActivity basicActivity = GlobalApplication.getCurrentBasicActivity();
                        if(ObjectUtils.isNull(basicActivity) || basicActivity.isFinishing())
                            return;

                        FragmentManager fm = basicActivity.getSupportFragmentManager();
                        if(ObjectUtils.isNull(fm))
                            return;

                        final String TAG_HELP = "help";
                        // Looking up the tag first stops repeated taps from stacking several help
                        // dialogs.
                        if (ObjectUtils.isNull(fm.findFragmentByTag(TAG_HELP))) {
                            HelpDialog dialog = HelpDialog.newInstance(AndroidUtils.getString2(R.string.result_value_reward_no_title), AndroidUtils.getString2(R.string.result_value_reward_no_description));
                            dialog.show(fm, TAG_HELP);
                        }
                    }
                });
            } else {
                rewardPanel.setOnClickListener(null);
            }

            // The field has to be reached through this because the local int shadows it. The icon
            // is sized to the width and height of its own resource.
            this.rewardIcon.setDrawableResId(rewardIcon).
                    setScaledSize(ImageManager.getResourceWidth(rewardIcon), ImageManager.getResourceHeight(rewardIcon)).
                    refresh();

            rewardCountText.setText(rewardCount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setTotalPoints(int points, int playTime) {
        totalPointsView.setDuration(playTime).
                animateTo(points);
    }

    public void animateTotalPoints(int start, int diff, int playTime) {
        totalPointsView.setDuration(playTime).
                startAnimation(start, diff);
    }

    /**
     * Reveals the panels in two steps. Both panels shrink to 0 in 200 ms, and while they are
     * hidden they get the large circle background and the rank icon and reward row are shown. Then
     * they grow back to full size.
     */
    public void animateRevealPanels() {
        AnimatorSet visibleAnimatorSet = new AnimatorSet();
        ObjectAnimator handle1 = ObjectAnimator.ofFloat(rankPanel, "scaleX", 0.0f);
        ObjectAnimator handle2 = ObjectAnimator.ofFloat(rankPanel, "scaleY", 0.0f);
        ObjectAnimator handle3 = ObjectAnimator.ofFloat(rewardPanel, "scaleX", 0.0f);
        ObjectAnimator handle4 = ObjectAnimator.ofFloat(rewardPanel, "scaleY", 0.0f);

        visibleAnimatorSet.playTogether(handle1, handle2, handle3, handle4);
        visibleAnimatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rankCircle.setDrawableResId(R.drawable.result_item_large_circle_bg).
                        setScaledSize(147, 146).
                        refresh();

                rewardCircle.setDrawableResId(R.drawable.result_item_large_circle_bg).
                        setScaledSize(147, 146).
                        refresh();

                rankIcon.setVisibility(View.VISIBLE);
                rewardLayout.setVisibility(View.VISIBLE);

                // The regrow waits 400 ms and then runs for 1000 ms, taking each scale from 0 to 1
                // with SpringInterpolator.
                AnimatorSet countVisibleAnimatorSet = new AnimatorSet();
                ObjectAnimator c_handle1 = ObjectAnimator.ofFloat(rankPanel, "scaleX", 0.0f, 1.0f);
                ObjectAnimator c_handle2 = ObjectAnimator.ofFloat(rankPanel, "scaleY", 0.0f, 1.0f);
                ObjectAnimator c_handle3 = ObjectAnimator.ofFloat(rewardPanel, "scaleX", 0.0f, 1.0f);
                ObjectAnimator c_handle4 = ObjectAnimator.ofFloat(rewardPanel, "scaleY", 0.0f, 1.0f);

                countVisibleAnimatorSet.playTogether(c_handle1, c_handle2, c_handle3, c_handle4);
                countVisibleAnimatorSet.setInterpolator(new SpringInterpolator(1.1f));
                countVisibleAnimatorSet.setStartDelay(400);
                countVisibleAnimatorSet.setDuration(1000).start();
            }
        });
        visibleAnimatorSet.setDuration(200).start();
    }

    /**
     * Cancelling leaves the circles at their current angle. Nothing in this class starts
     * rotationSet again, so the rotation stays stopped.
     */
    public void stopCircleRotation() {
        if(!ObjectUtils.isNull(rotationSet)) {
            rotationSet.removeAllListeners();
            rotationSet.cancel();
        }
    }

    public interface ResultValueListener {
        void onComplete();
    }
}
