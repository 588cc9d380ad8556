/*
 * Sets up the achievement slide dialog through LargeTitleDialog hooks. It supplies an
 * AchievementFragment as content, a title string, and a title image and colour resources. It also
 * sets flags for full width, a padded panel, no close button and no dividers, and its
 * onContentReady does nothing.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.fragment.AchievementFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

/**
 * 업적 슬라이드 메뉴
 */

public class AchievementSlide extends LargeTitleDialog {
    @Override
    protected BaseFragment createContentFragment() {
        return new AchievementFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.slide_action_achievement);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    /**
     * Returns a drawable resource id, which is used as the image behind the title.
     */
    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.achievement_title_img;
    }

    @Override
    protected int getTitleColorRes() {
        return R.color.achievement_title_bg;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.achievement_close_bg;
    }

    @Override
    protected boolean isFragmentPanelPadded() {
        return true;
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    /**
     * With dividers and the close button both off, the content fragment is the only thing under
     * the title.
     */
    @Override
    protected boolean hasDividers() {
        return false;
    }

    @Override
    protected void onContentReady() {}
}
