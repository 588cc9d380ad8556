/*
 * Fills the heart-send dialog's user list with rows built from content_heart_send. Each row shows
 * the user name, the comma-formatted total score, the avatar, and a button. The tap type fixed at
 * construction decides the button: in SEND mode a user whose heart was already sent gets a
 * disabled "complete" button. Every other row gets an active "select" button that plays a sound,
 * runs a scale release animation, and only then notifies the listener. initHeader finds the
 * holder's views and initItem sizes them, so initHeader must run on a holder before initItem.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.dto.user.UserDetail;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.slide.HeartSendDialog;
import com.valravan.newcolorus.widget.user.NewUserLoadImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class to use adapter in heart send list.
 *
 */
public class HeartSendListAdapter extends BaseListAdapter<UserDetail> {

    /**
     * Fixed for the adapter's lifetime; only SEND mode disables the buttons of users already sent
     * a heart.
     */
    private HeartSendDialog.HeartTapType tapType;
    /**
     * One release animator built with default builder settings, shared by every row's button.
     */
    private ScaleTouchListener touchListener;
    
    
    public HeartSendListAdapter(HeartSendDialog.HeartTapType tapType, ArrayList<UserDetail> dataList) {
        super(dataList);

        this.tapType = tapType;
        
        this.touchListener = new ScaleTouchListener.Builder().build();
    }

    @Override
    public Object createItemHolder(int location) {
        // The location is ignored; every row uses the same holder type.
        return createHolder(location);
    }
    
    public HeartSendHolder createHolder(int location) {
        return new HeartSendHolder();
    }
    
    @Override
    public Class getItemClass(int location) {
        // Matches createHolder and the single layout returned by getItemLayout.
        return HeartSendHolder.class;
    }

    @Override
    public void setupView(Context context, Object holder, View view) {
        super.setupView(context, holder, view);
    }

    @Override
    public void initHeader(Context context, Object holder, View view) {
        HeartSendHolder h = (HeartSendHolder) holder;
        
        // Despite the method name, this fills the holder's view fields for each row, and initItem
        // and bindItem both read them.
        h.messageText = (ResizeTextView) view.findViewById(R.id.content_heart_send_resizetextview_message);
        h.scoreText = (ResizeTextView) view.findViewById(R.id.content_heart_send_resizetextview_score);
        h.sendButton = (RoundedCornerTextView) view.findViewById(R.id.content_heart_send_roundedcornertextview_send);
        h.userImage = (NewUserLoadImageView) view.findViewById(R.id.content_heart_send_userloadimageview);
    }

    @Override
    public void initItem(Context context, Object holder, View view) {
        HeartSendHolder h = (HeartSendHolder) holder;

        // Button size and margins are scaled to the screen, so initItem needs sendButton and
        // userImage already set by initHeader.
        ScreenScaler.getInstance().setViewSizeScaledHeight(h.sendButton, 92, 46);

        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.content_heart_send_like_panel), 0, 10, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.sendButton, 18, 0, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(h.userImage, 0, 18, 18, 18);
    }

    @Override
    public void initFooter(Context context, Object holder, View view) {
        HeartSendHolder h = (HeartSendHolder) holder;
    }


    @Override
    public void bindItem(Context context, Object holder, View view, final int position) {
        HeartSendHolder h = (HeartSendHolder) holder;

        UserDetail item = getItem(position);

        h.messageText.setText(item.getUserName());
        try {
            // The score goes through TextUtil.formatWithCommas; if that or the format throws, the
            // same template is shown with "0".
            h.scoreText.setText(String.format(Locale.KOREA,
                    context.getString(R.string.heart_send_total_score_format),
                    TextUtil.formatWithCommas(item.getTotalScore())));
        } catch (Throwable e) {
            h.scoreText.setText(String.format(Locale.KOREA,
                    context.getString(R.string.heart_send_total_score_format),
                    "0"));
            e.printStackTrace();
        }

        h.userImage
                .showUser(item, true, 1)
                .size(60, 60)
                .apply();

        // Rows are rebound by position, so each branch sets colours, text and listener together;
        // setting the listener to null stops a disabled button from firing.
        if(tapType == HeartSendDialog.HeartTapType.SEND && item.isHeartSent()) {
            h.sendButton.setColors(ContextCompat.getColor(context, R.color.heart_send_bg_off), ScreenScaler.getInstance().scaleHeight(10), false);
            h.sendButton.setText(context.getString(R.string.complete));
            h.sendButton.setOnClickListener(null);
        } else {
            // Used in every other case, including modes other than SEND, where the sent flag is
            // not checked.
            h.sendButton.setColors(ContextCompat.getColor(context, R.color.heart_send_bg_on), ScreenScaler.getInstance().scaleHeight(10), true);
            h.sendButton.setText(context.getString(R.string.select));
            h.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().playButtonTap();

                    // The listener is called in onEnd, so the click is reported only after the
                    // release animation finishes, with the position captured at bind time.
                    if(!ObjectUtils.isNull(touchListener)) {
                        touchListener.animateRelease(v, new ScaleTouchListener.AnimationListener() {
                            @Override
                            public void onEnd(View v) {
                                if(!ObjectUtils.isNull(listener)) {
                                    listener.onItemClick(getItem(position), position);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemLayout(int location) {
        return R.layout.content_heart_send;
    }

    /**
     * Class to save holder in view holder.
     *
     */
    public static class HeartSendHolder {
        public ResizeTextView messageText;
        public ResizeTextView scoreText;
        public RoundedCornerTextView sendButton;
        public NewUserLoadImageView userImage;
    }
}
