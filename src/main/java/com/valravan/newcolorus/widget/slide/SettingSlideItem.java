/*
 * A full-width large-title dialog that shows a SettingFragment in a padded panel with dividers.
 * hasCloseButton returns false and the close-button colour is transparent. It only answers the
 * configuration hooks of LargeTitleDialog.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.fragment.SettingFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class SettingSlideItem extends LargeTitleDialog {
    @Override
    protected String getTitle() {
        return getString(R.string.slide_action_setting);
    }

    @Override
    protected BaseFragment createContentFragment() {
        return new SettingFragment();
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.setting_title_img;
    }

    @Override
    protected int getTitleColorRes() {
        // The title bar uses its own setting colour, separate from the notification and playlist
        // dialogs.
        return R.color.setting_title_bg;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.transparent;
    }

    @Override
    protected boolean isFragmentPanelPadded() {
        return true;
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected boolean hasDividers() {
        return true;
    }

    @Override
    protected void onContentReady() {

    }
}
