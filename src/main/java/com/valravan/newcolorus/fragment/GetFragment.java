/*
 * Shows the items of a Reward one at a time, with a message, an icon and an amount, and reports
 * each shown item and the end of the run to a GetFragmentListener. setRewards, setMessage and
 * setListener have to be called before the views are set up, because setupViews reads rewards once
 * and then either shows the item at index 0 or reports completion at once. Each accepted tap on
 * the confirm button moves index forward through showNextReward. Once a money item has been shown,
 * a tap instead plays a rise, shake and fade animation of the reward panel, and the animation's
 * end listener moves index forward. The stats field is WORKING while that animation runs.
 */
package com.valravan.newcolorus.fragment;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.PackageProduct;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.Locale;

/**
 * GetFragment
 */
public class GetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onReceive gets each item as it is displayed. onComplete fires when no Reward was set, or
     * when a tap moves index past the last item; showNextReward calls it again on each later tap
     * once index has reached the count.
     */
    public interface GetFragmentListener {
        void onComplete();

        void onReceive(Object object);
    }

    private IconView iconView;
    private LinearLayout rewardPanel;
    private ResizeTextView amountView;
    private ResizeTextView messageView;
    private Reward rewards;
    /**
     * Prefix written before each item's own text; null means no prefix.
     */
    private String message;
    /**
     * Position of the item on screen, starting at 0 and rising by one per advance, up to
     * getRewardCount().
     */
    private int index;
    /**
     * Set true when a MoneyProduct is shown and never cleared in this class, so from then on every
     * accepted tap goes to the collect animation.
     */
    private boolean rewarded;
    private RoundedCornerTextView confirmView;
    private GetFragmentListener listener;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_get;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // With no Reward set, completion is reported straight away and no item is shown.
        if (ObjectUtils.isNull(rewards)) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onComplete();
            }

            return;
        }

        showReward();
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        iconView = (IconView) rootView.findViewById(R.id.get_iconview_get_money);
        rewardPanel = (LinearLayout) rootView.findViewById(R.id.get_linearlayout_get_money_panel);
        messageView = (ResizeTextView) rootView.findViewById(R.id.get_resizetextview_message);
        amountView = (ResizeTextView) rootView.findViewById(R.id.get_resizetextview_get_money);
        confirmView = (RoundedCornerTextView) rootView.findViewById(R.id.get_roundedcornertextview_confirm);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        // Sizes and margins pass through ScreenScaler so they follow the screen's scale.
        ScreenScaler.getInstance().setViewSizeScaledHeight(confirmView, -1, 100);
        ScreenScaler.getInstance().setViewMarginScaledWidth(amountView, 10, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(confirmView, 0, 48, 0, 48);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        confirmView.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the collect animation is running.
        if (isWorking()) {
            return;
        }

        if (rewarded) {
            playCollectAnimation();
        } else {
            showNextReward();
        }
    }

    public void setListener(GetFragmentListener listener) {
        this.listener = listener;
    }

    public void setRewards(Reward rewards) {
        this.rewards = rewards;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void showReward() {
        // An empty Reward returns here without calling onComplete, unlike the null case in
        // setupViews.
        if (ObjectUtils.isNull(rewards) || rewards.getRewardCount() <= 0) {
            return;
        }

        // Example: with three items, the third advance sets index to 3, so this reports completion
        // instead of reading past the end.
        if (index >= rewards.getRewardCount()) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onComplete();
            }

            return;
        }

        Object item = rewards.getReward(index);
        StringBuilder messageWriter = new StringBuilder();

        if (!ObjectUtils.isNull(message)) {
            messageWriter.append(message);
        }

        // The branch is chosen by the item's runtime type: money sets the icon, amount and type
        // colour; a package adds pass text and the pass colour; any other item gets only the
        // default colour and the prefix message.
        if (item instanceof MoneyProduct) {
            rewarded = true;
            // The money item is fetched again through getRewardItem rather than by casting item.
            final MoneyProduct moneyProduct = rewards.getRewardItem(index);
            final MoneyInfo.MoneyType type = moneyProduct.getMoneyType();
            int resId = MoneyInfo.getPurchaseIconResId(type);

            try {
                // Any Throwable from the icon setup is printed and ignored, so the amount, message
                // and colour below are still applied.
                iconView.setDrawableResId(resId).setScaledSize(ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId)).refresh();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            // Example: a base price of 500 displays "+500".
            amountView.setText("+" + moneyProduct.getBasePrice());

            String multipleName = MoneyInfo.getMultipleName(type);
            messageWriter.append(String.format(Locale.KOREA, getString(R.string.get_message_amount_format), multipleName, moneyProduct.getBasePrice()));

            confirmView.setColors(MoneyInfo.getColor(type), ScreenScaler.getInstance().scaleHeight(10), true);
        } else if (item instanceof PackageProduct) {
            final PackageProduct packageProduct = (PackageProduct) item;
            final String text = String.format(Locale.KOREA, AndroidUtils.getString(R.string.day_color_pass_format), packageProduct.getBonusRate());

            messageWriter.append(String.format(Locale.KOREA, getString(R.string.get_message_format), text));

            confirmView.setColors(ContextCompat.getColor(getContext(), R.color.color_pass), ScreenScaler.getInstance().scaleHeight(10), true);
        } else {
            confirmView.setColors(AndroidUtils.getColor(R.color.get_confirm_bg), ScreenScaler.getInstance().scaleHeight(10), true);
        }

        messageView.setText(messageWriter);

        // onReceive is called after the views are filled, for every shown item, including ones of
        // an unknown type.
        if (!ObjectUtils.isNull(listener)) {
            listener.onReceive(item);
        }
    }

    private void showNextReward() {
        // Trace with two items: index 0 is shown first, one tap shows index 1, and the next tap
        // makes index 2, where showReward reports completion.
        if (index < rewards.getRewardCount()) {
            index += 1;

            showReward();
        } else {
            if (!ObjectUtils.isNull(listener)) {
                listener.onComplete();
            }
        }
    }

    private void playCollectAnimation() {
        if (isWorking()) {
            return;
        }

        // stats is set to WORKING here and is set back to NONE only in the end listener below.
        this.stats = ViewStats.Stats.WORKING;

        final int distanceY = ScreenScaler.getInstance().scaleHeight(100);
        // Centres the panel vertically on the confirm button. Example: top 800, button height 100,
        // panel height 60 gives y = 800 + 20 = 820.
        final int y = confirmView.getTop() + ((confirmView.getHeight() - rewardPanel.getHeight()) / 2);
        final int distanceX = ScreenScaler.getInstance().scaleHeight(50);

        // Position and alpha are reset before the panel becomes visible, so it never appears where
        // the last run left it.
        ViewHelper.setTranslationY(rewardPanel, y);
        ViewHelper.setAlpha(rewardPanel, 1.0f);
        rewardPanel.setVisibility(View.VISIBLE);

        // With a single value, each animator runs from the property's current value, which is set
        // just above. The panel rises distanceY from y while fading from 1 to 0.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(rewardPanel, "translationY", new float[] {y - distanceY});
        translateY.setInterpolator(new LinearInterpolator());

        ObjectAnimator fade = ObjectAnimator.ofFloat(rewardPanel, "alpha", new float[] {0.0f});
        fade.setInterpolator(new LinearInterpolator());

        // CycleInterpolator(1.5) gives sin(3πt), so the panel swings toward distanceX and back one
        // and a half times and ends at its start, because sin(3π) is 0.
        ObjectAnimator shake = ObjectAnimator.ofFloat(rewardPanel, "translationX", new float[] {distanceX});
        shake.setInterpolator(new CycleInterpolator(1.5f));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateY, shake, fade);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The end steps run only when isContextInvalid() is false. Otherwise stats stays WORKING.
                if (!isContextInvalid()) {
                    // The next item is shown before the panel is hidden and the guard released, so
                    // a tap can't advance while this runs.
                    showNextReward();
                    rewardPanel.setVisibility(View.INVISIBLE);
                    stats = ViewStats.Stats.NONE;
                }
            }
        });

        set.setDuration(1000).start();
    }
}
