/*
 * A navigation-title dialog that shows a user's follower or following list. newInstance stores the
 * follow type and user through private setters. getTitle picks the matching string, and
 * createContentFragment builds the list fragment from the same two values. The dialog is shown
 * full width with a close button in the follow-button colour.
 */
package com.valravan.newcolorus.widget.follow;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.dto.user.Follow;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.fragment.FollowFragment;
import com.valravan.newcolorus.widget.NaviTitleDialog;

public class FollowButton extends NaviTitleDialog {

    private Follow.FollowType followType;
    private User followUser;

    /**
     * Within this class, the follow type and user are set only here, since both setters are
     * private.
     */
    public static FollowButton newInstance(Follow.FollowType followType, User user) {
        FollowButton dialog = new FollowButton();
        dialog.setFollowType(followType);
        dialog.setFollowUser(user);
        return dialog;
    }

    @Override
    protected String getTitle() {
        // A follow type that is neither FOLLOWER nor FOLLOWING, or null, gives an empty title.
        String title = "";
        if(followType == Follow.FollowType.FOLLOWER) {
            title = getString(R.string.sns_follower);
        }
        else if(followType == Follow.FollowType.FOLLOWING) {
            title = getString(R.string.sns_following);
        }
        return title;
    }

    @Override
    protected BaseFragment createContentFragment() {
        // The same type and user that chose the title are passed on, so the title and the list
        // always agree.
        return FollowFragment.newInstance(followType, followUser);
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.sns_follow_button;
    }

    @Override
    protected boolean hasCloseButton() {
        return true;
    }

    @Override
    protected void onContentReady() {

    }

    private void setFollowType(Follow.FollowType followType) {
        this.followType = followType;
    }

    private void setFollowUser(User followUser) {
        this.followUser = followUser;
    }
}
