/*
 * Horizontal bar with one equal-width SlideActionButton for each SlideActionButtonType, each
 * tagged with its type and sharing this view as click listener. A click plays a sound, runs the
 * press animation, then opens the slide dialog for that type. Buttons are also kept in a sparse
 * array indexed by ordinal so that refreshNotifications can toggle their badges.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;

public class SlideActionView extends StrokeLinearLayout implements View.OnClickListener {

    private ScaleTouchListener popupHelper;

    /**
     * Filled by addButton and read by refreshNotifications; each index is a SlideActionButtonType
     * ordinal.
     */
    private SparseArray<SlideActionButton> buttons;

    public SlideActionView(Context context) {
        this(context, null);
    }

    public SlideActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setClipToPadding(false);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Divider color with a scaled stroke width of 2 and a scaled inset of 30.
        setStrokeWithInset(ContextCompat.getColor(getContext(), R.color.slide_divider),
                ScreenScaler.getInstance().scaleHeight(2), ScreenScaler.getInstance().scaleHeight(30), 8);

        // addButtons writes into buttons, which setupAppearance creates, so that method must have
        // run before this call.
        addButtons();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        buttons = new SparseArray<>();
        popupHelper = new ScaleTouchListener.Builder().build();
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

        // Adds scaled padding of 24 above and below the row of buttons.
        ScreenScaler.getInstance().setViewPaddingScaled(this, 0, 24, 0, 24);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int layoutWidth, int layoutHeight) {
        super.onLayoutSize(layoutWidth, layoutHeight);
    }

    @Override
    public void drawForeground(Canvas canvas, int layoutWidth, int layoutHeight) {
        super.drawForeground(canvas, layoutWidth, layoutHeight);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_slide_action;
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();

        if (!ObjectUtils.isNull(popupHelper)) {
            popupHelper.animateClick(v, new ScaleTouchListener.AnimationListener() {
                @Override
                public void onEnd(View v) {
                    // The type comes back from the tag set in addButton, and the context must be a
                    // BasicActivity for this cast to succeed.
                    SlideActionButton.SlideActionButtonType type = (SlideActionButton.SlideActionButtonType) v.getTag();
                    FragmentManager fragmentManager = ((BasicActivity)getContext()).getSupportFragmentManager();

                    // Each type opens a new instance of its own slide dialog under a distinct tag.
                    switch (type) {
                        case GIFT: {
                            GiftSlide giftSlide = new GiftSlide();
                            giftSlide.show(fragmentManager, "gift");
                            break;
                        }
                        case NOTI: {
                            NotiSlideItem notiSlide = new NotiSlideItem();
                            notiSlide.show(fragmentManager, "noti");
                            break;
                        }
                        case ACHIEVEMENT: {
                            AchievementSlide achievementSlide = new AchievementSlide();
                            achievementSlide.show(fragmentManager, "achievement");
                            break;
                        }
                        case SETTING: {
                            SettingSlideItem settingSlideItem = new SettingSlideItem();
                            settingSlideItem.show(fragmentManager, "setting");
                            break;
                        }
                    }

                }
            });
        }
    }

    /**
     * Needs addButtons to have run so each looked-up entry exists. SETTING has no badge here, and
     * the gift badge lights up if either NotiInfo or AvocadoUtil reports new gifts.
     */
    public void refreshNotifications() {
        buttons.get(SlideActionButton.SlideActionButtonType.GIFT.ordinal())
                .setNewBadgeVisible(NotiInfo.hasNewGift() || AvocadoUtil.hasNewGifts());
        buttons.get(SlideActionButton.SlideActionButtonType.NOTI.ordinal())
                .setNewBadgeVisible(NotiInfo.hasNewFeedback());
        buttons.get(SlideActionButton.SlideActionButtonType.ACHIEVEMENT.ordinal())
                .setNewBadgeVisible(NotiInfo.hasNewAchievement());
    }

    private void addButtons() {
        // Clearing existing children first means a repeated call rebuilds the row instead of
        // adding a second set of buttons.
        removeAllViews();

        SlideActionButton.SlideActionButtonType[] types = SlideActionButton.SlideActionButtonType.values();
        for (int idx=0;idx<types.length;idx++) {
            // values() is in declaration order, so the loop index passed on as the key is the
            // ordinal that refreshNotifications looks up.
            addButton(types[idx], idx);
        }
    }

    // buttons are keyed by the type's ordinal
    private void addButton(SlideActionButton.SlideActionButtonType type, int typeIdx) {
        SlideActionButton slideActionButton = new SlideActionButton(getContext());
        slideActionButton.bind(type);
        slideActionButton.setTag(type);
        slideActionButton.setOnClickListener(this);
        // Zero width with weight 1 splits the row equally among the buttons; with the four current
        // types, each gets a quarter.
        addView(slideActionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Keys arrive in ascending order, which suits append; on a repeat call, append falls back
        // to replacing the existing entry for that key.
        buttons.append(typeIdx, slideActionButton);
    }
}
