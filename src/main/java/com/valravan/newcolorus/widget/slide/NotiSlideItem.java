/*
 * A full-width large-title dialog for notifications that shows a FeedbackListFragment. The content
 * panel is padded, and the dialog has a title image, a coloured title bar, a close button and
 * dividers. The code here only answers the configuration hooks that LargeTitleDialog asks for.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.fragment.c.FeedbackListFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class NotiSlideItem extends LargeTitleDialog {
    @Override
    protected BaseFragment createContentFragment() {
        return new FeedbackListFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.slide_action_noti);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.noti_title_img;
    }

    /**
     * The title bar and the close button use separate notification colour resources.
     */
    @Override
    protected int getTitleColorRes() {
        return R.color.noti_title_bg;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.noti_close_bg;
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
        return true;
    }

    @Override
    protected void onContentReady() {

    }
}
