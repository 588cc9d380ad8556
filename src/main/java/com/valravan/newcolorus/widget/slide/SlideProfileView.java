/*
 * Shows a user's avatar, name, profile message and five counters (total score, best sum, medals,
 * followers, following), and opens related screens when parts of it are tapped. setUser fills
 * every field from the user it is given. The click handlers always work on MyUser. The profile
 * panel opens UserActivity with the user's details as extras and no transition animation. The
 * trophy icon opens a trophy dialog after an overshoot animation, and the follower and following
 * groups open a follow list of the matching type. Sizes, paddings and margins are set in design
 * units through ScreenScaler in setupData.
 */
package com.valravan.newcolorus.widget.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.dto.user.Follow;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.follow.FollowButton;
import com.valravan.newcolorus.widget.trophy.TrophyDialog;
import com.valravan.newcolorus.widget.user.NewUserLoadImageView;

public class SlideProfileView extends StrokeLinearLayout implements
        View.OnClickListener {

    private NewUserLoadImageView userImage;
    private IconView trophyIcon;
    private ResizeTextView nameText;
    private ResizeTextView profileMessageText;

    private ResizeTextView totalStatusText;
    private ResizeTextView bestStatusText;
    private ResizeTextView trophyStatusText;
    private ResizeTextView followerStatusText;
    private ResizeTextView followingStatusText;

    private LinearLayout followerLayout;
    private LinearLayout followingLayout;

    private View divider1;
    private View divider2;

    /**
     * Animation used only for the trophy tap. The dialog opens when the overshoot ends, and
     * nothing opens if this is null.
     */
    private ScaleTouchListener popupMenu;

    public SlideProfileView(Context context) {
        this(context, null);
    }

    public SlideProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setOrientation(HORIZONTAL);
        // Draws a divider stroke in the slide_divider color, 2 units thick with a 30-unit inset,
        // both scaled by screen height.
        setStrokeWithInset(
                ContextCompat.getColor(
                        getContext(),
                        R.color.slide_divider
                ),
                ScreenScaler.getInstance().scaleHeight(2),
                ScreenScaler.getInstance().scaleHeight(30),
                8);
        setupLayout();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        popupMenu = new ScaleTouchListener.Builder().build();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        trophyIcon = (IconView)
                findViewById(R.id.slide_profile_iconview_trophy);

        nameText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_name);

        profileMessageText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_profile_message);

        userImage = (NewUserLoadImageView)
                findViewById(R.id.slide_profile_userloadimageview);

        totalStatusText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_status_total);
        bestStatusText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_status_best);
        trophyStatusText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_status_trophy);
        followerStatusText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_status_follower);
        followingStatusText = (ResizeTextView)
                findViewById(R.id.slide_profile_resizetextview_status_following);

        followerLayout = (LinearLayout)
                findViewById(R.id.slide_profile_linearlayout_follower);
        followingLayout = (LinearLayout)
                findViewById(R.id.slide_profile_linearlayout_following);

        divider1 = findViewById(R.id.slide_profile_view_divider1);
        divider2 = findViewById(R.id.slide_profile_view_divider2);
    }

    @Override
    public void setupData() {
        super.setupData();

        // Values below are design units converted by ScreenScaler. The profile panel is 186 high,
        // the status panel is 102 high with 20 and 12 padding, and each divider is 2 high.
        ScreenScaler.getInstance().setViewMarginScaledWidth(
                findViewById(R.id.slide_profile_linearlayout_user_info_panel),
                0, 0, 0, 0);

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                findViewById(R.id.slide_profile_framelayout_user_profile_panel),
                ViewGroup.LayoutParams.MATCH_PARENT, 186);

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                findViewById(R.id.slide_profile_linearlayout_user_status_panel),
                ViewGroup.LayoutParams.MATCH_PARENT, 102);

        ScreenScaler.getInstance().setViewPaddingScaled(
                findViewById(R.id.slide_profile_linearlayout_user_status_panel),
                20, 12, 20, 12);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                profileMessageText, 0, 14, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                userImage, 0, 0, 26, 0
        );

        // Each of the five counters gets the same 10-unit margin value, so the status entries are
        // spaced alike.
        ScreenScaler.getInstance().setViewMarginScaledWidth(
                totalStatusText, 0, 0, 0, 10
        );

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                bestStatusText, 0, 0, 0, 10
        );

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                trophyStatusText, 0, 0, 0, 10
        );

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                followerStatusText, 0, 0, 0, 10
        );

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                followingStatusText, 0, 0, 0, 10
        );

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                divider1, ViewGroup.LayoutParams.MATCH_PARENT, 2
        );

        ScreenScaler.getInstance().setViewSizeScaledHeight(
                divider2, ViewGroup.LayoutParams.MATCH_PARENT, 2
        );

        ScreenScaler.getInstance().setViewPaddingScaled(
                findViewById(R.id.slide_profile_framelayout_user_profile_panel),
                26, 0, 26, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                trophyIcon, 0, 26, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(
                nameText, 0, 0, 50, 0);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        // The whole profile panel is the click target, not just the image. The trophy icon and the
        // two follow groups have their own targets.
        findViewById(R.id.slide_profile_framelayout_user_profile_panel)
                .setOnClickListener(this);
        trophyIcon.setOnClickListener(this);
        followerLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_slide_profile;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();


    }

    @Override
    public void onClick(View view) {

        // The tap sound plays for every click, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        switch (view.getId()) {
            case R.id.slide_profile_framelayout_user_profile_panel:
                // Opens the user screen for MyUser, with its sequence, name, thumbnail, privacy
                // flag and background path as extras, whichever user was last given to setUser.
                MyUser myUser = MyUser.getInstance();
                Intent intent = new Intent(getContext(), UserActivity.class);
                intent.putExtra("user_seq", myUser.getUserSeq());
                intent.putExtra("user_name", myUser.getUserName());
                intent.putExtra("profile_thumb", myUser.getProfileThumb());
                intent.putExtra("private_profile", myUser.isPrivateProfile());
                intent.putExtra("profile_bg_path", myUser.getProfileBgPath());
                // The zero transition on the next line, called right after startActivity, opens
                // the screen without an animation. It needs the context to be an Activity, or the
                // cast throws.
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(0, 0);
                break;
            case R.id.slide_profile_iconview_trophy:
                if (!ObjectUtils.isNull(popupMenu)) {
                    popupMenu.animateOvershoot(trophyIcon, new ScaleTouchListener.AnimationListener() {

                        @Override
                        public void onEnd(View view) {
                            // Shown through DialogHelper under the tag trophy once the overshoot
                            // animation ends.
                            DialogHelper.showDialog(
                                    new TrophyDialog(),
                                    "trophy");
                        }
                    });
                }
                break;
            case R.id.slide_profile_linearlayout_follower:
                // Follower and following lists use the same FollowButton factory with MyUser, and
                // the tapped group picks the follow type and the dialog tag.
                DialogHelper.showDialog(FollowButton.newInstance(
                        Follow.FollowType.FOLLOWER,
                        MyUser.getInstance()
                ), "follower");
                break;
            case R.id.slide_profile_linearlayout_following:
                DialogHelper.showDialog(FollowButton.newInstance(
                        Follow.FollowType.FOLLOWING,
                        MyUser.getInstance()
                ), "following");
                break;
        }
    }

    /**
     * The image, name and message are set outside the try block. A null user therefore throws
     * before any counter is touched. The image is requested at 122 by 122.
     */
    public void setUser(User user) {
        userImage.showUser(user, true).sizeRes(122, 122).apply();
        nameText.setText(user.getUserName());
        profileMessageText.setText(user.getProfileMessage());
        // Counters are abbreviated by TextUtil. If any of these calls throws, the stack trace is
        // printed and the remaining counters keep their old text, while those already set stay
        // updated.
        try {
            totalStatusText.setText(TextUtil.abbreviateCount(user.getTotalScore()));
            bestStatusText.setText(TextUtil.abbreviateCount(user.getBestSum()));
            trophyStatusText.setText(TextUtil.abbreviateCount(user.getTotalMedals()));
            followerStatusText.setText(TextUtil.abbreviateCount(user.getFollowerCount()));
            followingStatusText.setText(TextUtil.abbreviateCount(user.getFollowingCount()));
        } catch (Throwable t) {t.printStackTrace();}
    }

    private void setupLayout() {

    }
}
