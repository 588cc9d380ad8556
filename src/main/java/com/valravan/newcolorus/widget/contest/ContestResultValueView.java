/*
 * Shows a contest result panel with an animated points total, a rank panel and a reward panel,
 * each panel backed by a continuously spinning circle. initialize starts the spin, pops both
 * panels from zero to half size and configures the points counter, using views bound in
 * setupViews. bindResult fills in the rank icon or text and the reward icon and amount.
 * showResultItems later shrinks the panels, switches their circle background, shows the matching
 * rank view and springs them back to full size. The counter's start callback is forwarded to the
 * registered listener, and stopRotation or releaseResources end the spin.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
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
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.widget.result.CountAnimationTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContestResultValueView extends BasicLinearLayout implements CountAnimationTextView.CountAnimationListener
{
    /**
     * Endless rotation of both circles, kept so that stopRotation and releaseResources can cancel
     * it.
     */
    private AnimatorSet rotateAnimator;
    /**
     * Stored by bindResult and read by showResultItems to choose between the winner icon and the
     * ordinal text. Before any bind it is 0, which takes the icon branch.
     */
    private int rank;
    private FrameLayout rankPanel;
    private FrameLayout rewardPanel;
    private IconView rankCircle;
    private IconView rankIcon;
    private IconView rewardCircle;
    private IconView rewardIcon;
    private LinearLayout rewardContainer;
    private ResizeTextView rankText;
    private ResizeTextView rewardCountText;
    private CountAnimationTextView totalPointsView;

    private OnResultValueListener listener;

    public ContestResultValueView(Context context) {
        this(context, null);
    }

    public ContestResultValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    public void initialize(final AttributeSet attrs) {
        super.initialize(attrs);

        // Animator: rotate both circles forever
        rotateAnimator = new AnimatorSet();
        ObjectAnimator rankRotateAnim = ObjectAnimator.ofFloat(rankCircle, "rotation", new float[]{360f});
        // A repeat count of -1 is the infinite repeat value, so each circle keeps turning to 360
        // degrees without end.
        rankRotateAnim.setRepeatCount(-1);
        ObjectAnimator rewardRotateAnim = ObjectAnimator.ofFloat(rewardCircle, "rotation", new float[]{360f});
        rewardRotateAnim.setRepeatCount(-1);
        rotateAnimator.playTogether(rankRotateAnim, rewardRotateAnim);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // Linear interpolation over 9000 ms gives one even turn every nine seconds.
        rotateAnimator.setDuration(9000L).start();

        // Default
        com.nineoldandroids.view.ViewHelper.setScaleX(rankPanel, 0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(rankPanel, 0f);
        com.nineoldandroids.view.ViewHelper.setScaleX(rewardPanel, 0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(rewardPanel, 0f);

        // Animation
        AnimatorSet showRewardSet = new AnimatorSet();
        // Keyframes 0, 0.7 and 0.5 make each panel overshoot to 70 % and settle at half size. This
        // starts 400 ms in and lasts 200 ms, and showResultItems later takes the panels to full
        // size.
        showRewardSet.playTogether(
                ObjectAnimator.ofFloat(rankPanel, "scaleX", new float[]{0f, 0.7f, 0.5f}),
                ObjectAnimator.ofFloat(rankPanel, "scaleY", new float[]{0f, 0.7f, 0.5f}),
                ObjectAnimator.ofFloat(rewardPanel, "scaleX", new float[]{0f, 0.7f, 0.5f}),
                ObjectAnimator.ofFloat(rewardPanel, "scaleY", new float[]{0f, 0.7f, 0.5f}));
        showRewardSet.setStartDelay(400L);
        showRewardSet.setDuration(200L).start();

        // Total points
        totalPointsView.setFormat((new DecimalFormat(",###"))).setInterpolator(new DecelerateInterpolator())
                .setListener(this);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(final AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // Binds every child this class uses. initialize and the public methods dereference these
        // fields, so each id must exist in the inflated layout.
        totalPointsView = (CountAnimationTextView) findViewById(R.id.result_value_countanimationtextview_total_points);
        rankPanel = (FrameLayout) findViewById(R.id.result_value_framelayout_rank_count_panel);
        rewardPanel = (FrameLayout) findViewById(R.id.result_value_framelayout_reward_count_panel);
        rankCircle = (IconView) findViewById(R.id.result_value_iconview_rank_circle);
        rankIcon = (IconView) findViewById(R.id.result_value_iconview_rank);
        rewardCircle = (IconView) findViewById(R.id.result_value_iconview_reward_circle);
        rewardIcon = (IconView) findViewById(R.id.result_value_iconview_reward);
        rewardContainer = (LinearLayout) findViewById(R.id.result_value_linearlayout_reward_panel);
        rankText = (ResizeTextView) findViewById(R.id.result_value_resizetextview_rank);
        rewardCountText = (ResizeTextView) findViewById(R.id.result_value_resizetextview_reward_count);
    }

    @Override
    public void setupData() {
        super.setupData();

        ScreenScaler.getInstance().setViewPaddingScaled(this, 10, 0, 10, 34);

        ScreenScaler.getInstance()
                .setViewSizeScaledHeight(findViewById(R.id.result_value_view_left_divider), 2, 186);

        ScreenScaler.getInstance()
                .setViewSizeScaledHeight(findViewById(R.id.result_value_view_right_divider), 2, 186);

        // Both panels share the dividers' scaled height of 186.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rankPanel, 200, 186);

        ScreenScaler.getInstance().setViewSizeScaledHeight(rewardPanel, 200, 186);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rankPanel, 0, 20, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rewardPanel, 0, 20, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                findViewById(R.id.result_value_countanimationtextview_total_points), 0, 0, 0, 8);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                findViewById(R.id.result_value_resizetextview_reward_count), 0, 10, 0, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    // ============================================================
    // Layout
    // ============================================================

    @Override
    public void onLayoutSize(final int width, final int height) {
        super.onLayoutSize(width, height);
    }

    // ============================================================
    // Draw
    // ============================================================

    @Override
    public void drawForeground(final Canvas canvas, final int width, final int height) {
        super.drawForeground(canvas, width, height);
    }

    // ============================================================
    // Release
    // ============================================================

    @Override
    public void releaseResources() {
        super.releaseResources();

        if (!ObjectUtils.isNull(rotateAnimator)) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
    }

    // ============================================================
    // Count Animation Listener
    // ============================================================

    @Override
    public void onCountFinished() {
    }

    /**
     * The listener's onFinished fires when the count animation starts, not when it ends.
     * onCountFinished does nothing.
     */
    @Override
    public void onStart() {
        if (!ObjectUtils.isNull(listener)) {
            listener.onFinished();
        }
    }

    // ============================================================
    // Public Methods
    // ============================================================

    public void setOnResultValueListener(OnResultValueListener listener) {
        this.listener = listener;
    }

    /**
     * A null rankInfo leaves every view untouched. Any exception during binding is printed and
     * swallowed, so views updated before the failure keep their new content and later ones keep
     * the old.
     */
    public void bindResult(UserRank rankInfo, Reward reward) {
        if (ObjectUtils.isNull(rankInfo)) {
            return;
        }

        try {
            // Rank
            rank = rankInfo.getRank();
            // Any rank up to 3, including zero or a negative value, takes the icon path. The icon
            // is sized to the drawable's own dimensions.
            if (rank <= 3) {
                int iconId = ContestInfo.getWinnerIconResId(rank);
                rankIcon.setDrawableResId(iconId).setScaledSize(ImageManager.getResourceWidth(iconId),
                        ImageManager.getResourceHeight(iconId)).refresh();
            } else {
                rankText.setText(String.format(Locale.KOREA,
                        AndroidUtils.getString(R.string.contest_rank_str_format),
                        TextUtil.ordinal(getContext(), rank)));
            }

            // Reward
            int rewardIconId = R.drawable.reward_no_icon;
            // These defaults cover a null reward or an empty item list: the no-reward icon and the
            // no-reward string.
            String rewardText = getResources().getString(R.string.result_value_reward_no);
            if (!ObjectUtils.isNull(reward)) {
                ArrayList<MoneyProduct> moneyProducts = reward.getRewardItems();
                // Only the first reward item is shown. A null item list throws on size() and ends
                // binding through the catch below.
                if (moneyProducts.size() > 0 && !ObjectUtils.isNull(moneyProducts.get(0))) {
                    rewardIconId = MoneyInfo.getRewardIconResId(moneyProducts.get(0).getMoneyType());
                    rewardText = "+" + TextUtil.formatWithCommas(moneyProducts.get(0).getBasePrice());
                }
            }
            rewardIcon.setDrawableResId(rewardIconId).setScaledSize(ImageManager.getResourceWidth(rewardIconId),
                    ImageManager.getResourceHeight(rewardIconId)).refresh();
            rewardCountText.setText(rewardText);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void animateTotalPoints(int point, int duration) {
        totalPointsView.setDuration((long) duration).animateTo(point);
    }

    /**
     * Unlike animateTotalPoints, this passes both end values explicitly.
     */
    public void animateTotalPointsRange(int point1, int point2, int duration) {
        totalPointsView.setDuration((long) duration).startAnimation(point1, point2);
    }

    /**
     * Call this after bindResult, because the stored rank chooses which rank view appears. The
     * panels shrink to zero over 200 ms, then change background, show one rank view, reveal the
     * reward row and spring from zero to full size after a 400 ms delay, over one second.
     */
    public void showResultItems() {
        AnimatorSet hideRewardSet = new AnimatorSet();
        hideRewardSet.playTogether(
                ObjectAnimator.ofFloat(rankPanel, "scaleX", new float[]{0f}),
                ObjectAnimator.ofFloat(rankPanel, "scaleY", new float[]{0f}),
                ObjectAnimator.ofFloat(rewardPanel, "scaleX", new float[]{0f}),
                ObjectAnimator.ofFloat(rewardPanel, "scaleY", new float[]{0f}));
        hideRewardSet.addListener(new SimpleAnimatorListener()
        {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator endAction) {
                // Both circles change drawable while collapsed, so the swap happens out of sight.
                // They keep spinning, because the rotation animator is separate.
                rankCircle.setDrawableResId(R.drawable.result_item_large_circle_bg).setScaledSize(147, 146).refresh();
                rewardCircle.setDrawableResId(R.drawable.result_item_large_circle_bg).setScaledSize(147, 146).refresh();

                // Exactly one of the rank icon and the rank text becomes visible.
                if (rank <= 3) {
                    rankIcon.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                } else {
                    rankIcon.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                }
                rewardContainer.setVisibility(View.VISIBLE);
                AnimatorSet showRewardSet = new AnimatorSet();
                showRewardSet.playTogether(
                        ObjectAnimator.ofFloat(rankPanel, "scaleX", new float[]{0f, 1f}),
                        ObjectAnimator.ofFloat(rankPanel, "scaleY", new float[]{0f, 1f}),
                        ObjectAnimator.ofFloat(rewardPanel, "scaleX", new float[]{0f, 1f}),
                        ObjectAnimator.ofFloat(rewardPanel, "scaleY", new float[]{0f, 1f}));
                showRewardSet.setInterpolator(new SpringInterpolator(1.1f));
                showRewardSet.setStartDelay(400L);
                showRewardSet.setDuration(1000L).start();
            }
        });
        hideRewardSet.setDuration(200L).start();
    }

    public void stopRotation() {
        if (!ObjectUtils.isNull(rotateAnimator)) {
            // Listeners are cleared before cancelling so that no end or cancel callback runs.
            // releaseResources performs the same two steps.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_contest_result_value;
    }

    /**
     * Receives a single callback, sent from onStart when the points count animation begins.
     */
    public interface OnResultValueListener
    {
        void onFinished();
    }
}
