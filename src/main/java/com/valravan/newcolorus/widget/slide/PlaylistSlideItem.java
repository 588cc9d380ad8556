/*
 * A full-width large-title dialog that shows the playlist through a PlayerFragment. The content
 * panel is padded, and the dialog has a close button and dividers. It only answers the
 * configuration hooks of LargeTitleDialog.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.fragment.PlayerFragment;
import com.valravan.newcolorus.widget.LargeTitleDialog;

public class PlaylistSlideItem extends LargeTitleDialog {
    @Override
    protected BaseFragment createContentFragment() {
        return new PlayerFragment();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.player_playlist);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.player_title_img;
    }

    @Override
    protected int getTitleColorRes() {
        // The title bar and the close button share the common orange colour.
        return R.color.common_orange_n;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.common_orange_n;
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
