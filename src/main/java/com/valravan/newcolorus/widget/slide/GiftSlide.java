/*
 * Sets up the gift mailbox slide dialog through LargeTitleDialog hooks. It supplies
 * GiftMailboxFragment as content, a title, and a help title and description for the enabled help
 * icon. The title and close button reuse the notification colours, and the full width, padded
 * panel, close button and divider flags are all on.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.fragment.c.GiftMailboxFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

/**
 * 선물함 슬라이드 메뉴
 */

public class GiftSlide extends LargeTitleDialog {
    @Override
    protected BaseFragment createContentFragment() {
        return new GiftMailboxFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.slide_action_gift);
    }

    /**
     * The help title reuses the purchased-canvas title string, while the description comes from
     * the mail description string.
     */
    @Override
    protected String getHelpTitle() {
        return AndroidUtils.getString2(R.string.purchased_canvas_title);
    }

    @Override
    protected String getHelpDescription() {
        return AndroidUtils.getString2(R.string.mail_description);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.gift_title_img;
    }

    /**
     * The title and close colours are the notification colour resources, not gift-specific ones.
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
    protected void onContentReady() {}

    /**
     * This is the only slide here that turns the help icon on, and so the only one that defines
     * the help strings above.
     */
    @Override
    protected boolean hasHelpIcon() {
        return true;
    }
}
