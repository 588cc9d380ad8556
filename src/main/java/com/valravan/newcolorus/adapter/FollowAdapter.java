/*
 * Shows a list of Follow entries, each row with the user's name, a formatted total score, an
 * avatar and a follow toggle button. initHeader caches the row's views in a plain
 * FollowViewHolder, initItem scales them, and bindItem fills them and attaches click handlers for
 * the row's position. Tapping the follow button plays a sound, runs a release animation and only
 * then reports the item to the adapter's listener. Tapping the avatar or the info panel opens
 * UserActivity with the same five profile extras. The button is hidden on the current user's own
 * entry.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.user.Follow;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.user.NewUserLoadImageView;

import java.util.ArrayList;
import java.util.Locale;

public class FollowAdapter extends BaseListAdapter<Follow> {

    private boolean showFollowButton;
    /**
     * Built once with the Builder defaults and shared by all rows. It is used only to play the
     * release animation on the follow button before the tap is reported.
     */
    private ScaleTouchListener confirmDialog;

    public FollowAdapter(ArrayList<Follow> follows, boolean showFollowButton) {
        super(follows);

        this.showFollowButton = showFollowButton;
        this.confirmDialog = new ScaleTouchListener.Builder().build();
    }

    @Override
    public FollowViewHolder createItemHolder(int type) {
        return new FollowViewHolder();
    }

    @Override
    public Class getItemClass(int type) {
        return FollowViewHolder.class;
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.content_follow;
    }

    @Override
    public void setupView(Context context, Object holderObject, View view) {
        super.setupView(context, holderObject, view);
    }

    @Override
    public void initHeader(Context context, Object holderObject, View view) {
        // Unchecked cast: the holder object must be the FollowViewHolder returned by
        // createItemHolder.
        FollowViewHolder holder = (FollowViewHolder) holderObject;

        holder.messageText = (ResizeTextView) view.findViewById(R.id.content_follow_resizetextview_message);
        holder.scoreText = (ResizeTextView) view.findViewById(R.id.content_follow_resizetextview_score);
        holder.userImage = (NewUserLoadImageView) view.findViewById(R.id.content_follow_userloadimageview);
        holder.userInfoPanel = (LinearLayout) view.findViewById(R.id.content_follow_linearlayout_user_info);
        holder.followButton = (IconView) view.findViewById(R.id.content_follow_iconview_button_follow);
    }

    @Override
    public void initItem(Context context, Object holderObject, View view) {
        FollowViewHolder holder = (FollowViewHolder) holderObject;

        ScreenScaler.getInstance().setViewPaddingScaled(view, 0, 9, 0, 9);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.content_follow_like_panel), 0, 6, 0, 0);
        // 61x60 scaled units, the same size bindItem passes to setScaledSize for both button
        // drawables.
        ScreenScaler.getInstance().setViewSizeScaledHeight(holder.followButton, 61, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.followButton, 18, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.userImage, 0, 0, 16, 0);
    }

    @Override
    public void initFooter(Context context, Object holderObject, View view) {
        FollowViewHolder holder = (FollowViewHolder) holderObject;
    }

    @Override
    public void bindItem(Context context, Object holderObject, View view, final int position) {
        final FollowViewHolder holder = (FollowViewHolder) holderObject;
        final Follow item = this.getItem(position);

        // Listeners are reattached on each bind because reused row views move between positions.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SoundManager.getInstance().playButtonTap();

                if (!ObjectUtils.isNull(confirmDialog)) {
                    // The item is reported only after the release animation ends. It is re-read
                    // with getItem(position) at that moment, not taken from the item captured at
                    // bind time.
                    confirmDialog.animateRelease(v, new ScaleTouchListener.AnimationListener() {
                        @Override
                        public void onEnd(View view) {

                            // With no listener, the animation still plays but nothing is reported.
                            if (!ObjectUtils.isNull(listener)) {
                                FollowAdapter.this.listener.onItemClick(FollowAdapter.this.getItem(position), position);
                            }
                        }
                    });
                }
            }
        });

        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // for startActivity to launch from it.
                Intent intent = new Intent(GlobalApplication.getInstance(), UserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extra keys must match the ones UserActivity reads; the panel handler below
                // sends the same set.
                intent.putExtra("user_seq", item.getUserSeq());
                intent.putExtra("user_name", item.getUserName());
                intent.putExtra("profile_thumb", item.getProfileThumb());
                intent.putExtra("profile_bg_path", item.getProfileBgPath());
                intent.putExtra("private_profile", item.isPrivateProfile());
                GlobalApplication.getInstance().startActivity(intent);
            }
        });

        // Duplicates the avatar handler, so a change to the extras has to be made in both places.
        holder.userInfoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GlobalApplication.getInstance(), UserActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_seq", item.getUserSeq());
                intent.putExtra("user_name", item.getUserName());
                intent.putExtra("profile_thumb", item.getProfileThumb());
                intent.putExtra("profile_bg_path", item.getProfileBgPath());
                intent.putExtra("private_profile", item.isPrivateProfile());
                GlobalApplication.getInstance().startActivity(intent);
            }
        });

        holder.messageText.setText(item.getUserName());

        // If formatting the score throws, the same format is shown with "0" and the error is
        // printed.
        try {
            holder.scoreText.setText(String.format(Locale.KOREA, context.getString(R.string.heart_send_total_score_format), TextUtil.formatWithCommas(item.getTotalScore())));
        } catch (Throwable e) {
            holder.scoreText.setText(String.format(Locale.KOREA, context.getString(R.string.heart_send_total_score_format), "0"));
            e.printStackTrace();
        }

        // Loads the avatar at 62x62 size units.
        holder.userImage.showUserSized(item, true, 1).sizeRes(62, 62).apply();

        // No follow button on the current user's own entry
        if (item.getUserSeq() == MyUser.getInstance().getUserSeq()) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);

            // When isFollowStatus is true, the button shows the remove drawable; otherwise it
            // shows the add drawable. The drawable is redrawn at 61x60 either way.
            if (item.isFollowStatus()) {
                holder.followButton.setDrawableResId(R.drawable.follow_button_follow_remove).setScaledSize(61, 60)
                        .refresh();
            } else {
                holder.followButton.setDrawableResId(R.drawable.follow_button_follow_add).setScaledSize(61, 60)
                        .refresh();
            }
        }
    }

    /**
     * Plain object holder, not a RecyclerView holder; initHeader fills its fields.
     */
    public static class FollowViewHolder {
        public ResizeTextView messageText;
        public ResizeTextView scoreText;
        public NewUserLoadImageView userImage;
        public LinearLayout userInfoPanel;
        public IconView followButton;
    }
}
