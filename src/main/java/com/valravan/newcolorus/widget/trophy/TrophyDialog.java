/*
 * Configures a full-width dialog on top of LargeTitleDialog: a trophy title string, a
 * TrophyFragment as its content, trophy title and close-button resources, a padded content panel,
 * a close button and no dividers. Each override just returns a constant or a resource id, and the
 * base class decides when and how each one is used.
 */
package com.valravan.newcolorus.widget.trophy;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class TrophyDialog extends LargeTitleDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.trophy);
    }

    @Override
    protected BaseFragment createContentFragment() {
        return new com.valravan.newcolorus.fragment.TrophyFragment();
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getTitleImageColorRes() {
        // Despite the method name, this returns a drawable resource id rather than a color, so the
        // base receives the title image here.
        return R.drawable.trophy_title_img;
    }

    @Override
    protected int getTitleColorRes() {
        return R.color.trophy_title_bg;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.trophy_close_bg;
    }

    @Override
    protected boolean isFragmentPanelPadded() {
        return true;
    }

    @Override
    protected boolean hasCloseButton() {
        return true;
    }

    @Override
    protected boolean hasDividers() {
        return false;
    }

    @Override
    protected void onContentReady() {

    }
}
