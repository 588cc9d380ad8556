/*
 * Shows a User in a header built from a layout resource. The base class hooks each have a role:
 * initListeners looks up the child views, initData sizes them with ScreenScaler, and initViews
 * wires the follower and following counters, which relies on initListeners having run first.
 * bindUser loads the avatar and background and fills the texts and counters. A counter tap opens
 * that user's follower or following list. collapse and expand keep a flag, so repeated calls
 * animate only when the state changes.
 */
package com.valravan.newcolorus.widget.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.user.Follow;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.follow.FollowButton;

/**
 * Header of the user page: background image, avatar, name and intro over a row of five counters.
 * The user page scrolls it up under its navi bar; collapse fades the avatar part out so only the
 * counters stay, expand fades it back.
 */
public class UserProfileView extends BaseFrameLayout implements View.OnClickListener {

    private LoadImageView bgImage;
    private LinearLayout infoPanel;
    private NewUserLoadImageView userImage;
    private ResizeTextView nameText;
    private ResizeTextView introText;

    /**
     * Row of five counters: total, best, trophies, followers and following.
     */
    private LinearLayout statusPanel;
    private ResizeTextView totalStatusText;
    private ResizeTextView bestStatusText;
    private ResizeTextView trophyStatusText;
    private ResizeTextView followerStatusText;
    private ResizeTextView followingStatusText;
    /**
     * Tap targets wrapping the follower and following counters.
     */
    private LinearLayout followerLayout;
    private LinearLayout followingLayout;

    /**
     * Null until bindUser; onClick returns early without it.
     */
    private User user;
    /**
     * Starts false, so the first expand does nothing and the first collapse fades the panel out.
     */
    private boolean collapsed;

    public UserProfileView(Context context) {
        this(context, null);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        bgImage = findViewById(R.id.user_profile_loadimageview_bg);
        infoPanel = findViewById(R.id.user_profile_linearlayout_info_panel);
        userImage = findViewById(R.id.user_profile_newuserloadimageview);
        nameText = findViewById(R.id.user_profile_resizetextview_name);
        introText = findViewById(R.id.user_profile_resizetextview_intro);
        statusPanel = findViewById(R.id.user_profile_linearlayout_status_panel);
        totalStatusText = findViewById(R.id.user_profile_resizetextview_status_total);
        bestStatusText = findViewById(R.id.user_profile_resizetextview_status_best);
        trophyStatusText = findViewById(R.id.user_profile_resizetextview_status_trophy);
        followerStatusText = findViewById(R.id.user_profile_resizetextview_status_follower);
        followingStatusText = findViewById(R.id.user_profile_resizetextview_status_following);
        followerLayout = findViewById(R.id.user_profile_linearlayout_follower);
        followingLayout = findViewById(R.id.user_profile_linearlayout_following);
    }

    @Override
    public void initData() {
        super.initData();

        // The background covers everything above the 130-unit counter row; the info panel starts
        // under the 116-unit navi bar of the user page.
        ScreenScaler.getInstance().setViewSizeScaledHeight(bgImage, ViewGroup.LayoutParams.MATCH_PARENT, 500);
        // Side padding is 34 units and top padding is 116 units, so the info panel's content
        // begins below the navi bar.
        ScreenScaler.getInstance().setViewPaddingScaled(infoPanel, 34, 116, 34, 0);
        ScreenScaler.getInstance().setViewSizeScaledHeight(statusPanel, ViewGroup.LayoutParams.MATCH_PARENT, 130);
        ScreenScaler.getInstance().setViewMarginScaledWidth(nameText, 0, 10, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(introText, 0, 10, 0, 0);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Only these two counters react to taps; the other three are display only.
        followerLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_user_profile;
    }

    @Override
    public void onClick(View view) {
        // The tap sound plays before the null check, so a tap before binding still sounds.
        SoundManager.getInstance().playButtonTap();

        // Nothing to list before a user is bound.
        if (ObjectUtils.isNull(user))
            return;

        switch (view.getId()) {
            case R.id.user_profile_linearlayout_follower:
                // The follow list is shown through DialogHelper under the tag "follower"; the
                // following branch uses "following".
                DialogHelper.showDialog(FollowButton.newInstance(Follow.FollowType.FOLLOWER, user), "follower");
                break;
            case R.id.user_profile_linearlayout_following:
                DialogHelper.showDialog(FollowButton.newInstance(Follow.FollowType.FOLLOWING, user), "following");
                break;
        }
    }

    /**
     * coloring is true only for the first bind: the images then fade in. Later binds refresh the
     * same header and swap the images without the fade.
     */
    public void bindUser(User user, boolean coloring) {
        this.user = user;

        // The avatar is requested at 178x178 size units.
        LoadImageView.LoadOptions avatarOptions = userImage.showUser(user, true).sizeRes(178, 178);
        if (!coloring)
            avatarOptions.noAnimation();
        avatarOptions.apply();

        // 배경이 없으면 기본 배경
        String profileBgPath = user.getProfileBgPath();
        LoadImageView.LoadOptions bgOptions;
        // A null or empty path falls back to the bundled default; any other path is loaded as a
        // URL. Both are center-cropped.
        if (ObjectUtils.isNull(profileBgPath) || profileBgPath.equals(""))
            bgOptions = bgImage.loadResource(R.drawable.user_profile_bg_default).centerCrop();
        else
            bgOptions = bgImage.loadFile(profileBgPath, ImageInfo.LoadImageType.URL).centerCrop();
        if (!coloring)
            bgOptions.noAnimation();
        bgOptions.apply();

        nameText.setText(user.getUserName());
        introText.setText(user.getProfileMessage());
        // Any Throwable in a getter or in abbreviateCount is printed, so counters before the
        // failure are updated and the rest keep their previous text.
        try {
            totalStatusText.setText(TextUtil.abbreviateCount(user.getTotalScore()));
            bestStatusText.setText(TextUtil.abbreviateCount(user.getBestSum()));
            trophyStatusText.setText(TextUtil.abbreviateCount(user.getTotalMedals()));
            followerStatusText.setText(TextUtil.abbreviateCount(user.getFollowerCount()));
            followingStatusText.setText(TextUtil.abbreviateCount(user.getFollowingCount()));
        } catch (Throwable t) {t.printStackTrace();}
    }

    /**
     * Called on every scroll event, so it only starts a fade when the state changes.
     */
    public void collapse() {
        if (collapsed)
            return;

        collapsed = true;
        // A collapse leaves the counter row as the only visible part.
        fadeInfoPanel(0);
    }

    public void expand() {
        if (!collapsed)
            return;

        collapsed = false;
        fadeInfoPanel(1);
    }

    private void fadeInfoPanel(float alpha) {
        // The fade starts from the panel's current alpha, so reversing during a 200 ms fade
        // continues from where it is with no jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(infoPanel, "alpha", ViewHelper.getAlpha(infoPanel), alpha);
        animator.setDuration(200).start();
    }
}
