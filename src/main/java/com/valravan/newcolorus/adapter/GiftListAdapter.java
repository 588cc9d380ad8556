/*
 * Binds each Gift entry into a notification row built on NotificationHolder views. Each bind sets
 * a click handler that plays the tap sound and passes the item at the captured position to the
 * listener. It loads the avatar from the profile URL, or a default icon when there is none. It
 * then picks the message text and the date line from the mail type and the gift type. Last, it
 * picks the reward icon and the outline colour of the amount from the item type, or else from the
 * money type.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.Gift;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class to adapter in gift list.
 *
 */
public class GiftListAdapter extends NotificationAdapter<Gift> {


    /**
     * The gift list is handed to the parent adapter, which serves it back through getItem.
     */
    public GiftListAdapter(ArrayList<Gift> dataList) {
        super(dataList);
    }


    // binding view
    @Override
    public void bindItem(Context context, Object holder, View view, final int position) {
        // Assumes the holder built by the parent adapter is a NotificationHolder; any other holder
        // type fails here with a ClassCastException.
        NotificationHolder h = (NotificationHolder) holder;
        Gift item = getItem(position);

        // 리스트 아이템 클릭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();

                // The listener is optional; when it is null the tap only plays the sound. The item
                // is looked up again by position at click time.
                if(!ObjectUtils.isNull(listener)) {
                    listener.onItemClick(getItem(position), position);
                }
            }
        });

        // 사용자 이미지 설정
        String profileThumb = item.getProfileThumb();
        // A null or empty thumbnail falls back to the bundled default icon. Both branches use the
        // same silver one-pixel-scaled border and a 60 by 60 size, so only the image source
        // differs.
        if(ObjectUtils.isNull(profileThumb) || profileThumb.equals("")) {

            // 사용자 이미지
            h.avatar
                    .withResource(R.drawable.default_profile_icon)
                    .setColorAndWidth(ContextCompat.getColor(context, R.color.common_silver), ScreenScaler.getInstance().scaleHeight(1))
                    .reset()
                    .size(60, 60)
                    .apply();
        } else {

            // 사용자 이미지
            h.avatar
                    .withSource(profileThumb, ImageInfo.LoadImageType.URL)
                    .setColorAndWidth(ContextCompat.getColor(context, R.color.common_silver), ScreenScaler.getInstance().scaleHeight(1))
                    .reset()
                    .size(60, 60)
                    .apply();
        }

        String displayName = item.getDisplayUserName();
        MoneyInfo.MoneyType moneyType = item.getMoneyType();

        // Gift Message 설정
        CharSequence message = "";
        // The message starts empty, so a mail type that matches none of the three branches shows
        // an empty message.
        if(item.getMailType() == Gift.MailType.GIFT) {
            NotiInfo.GiftType giftType = item.getGiftType();
            // Without a gift type there is no template to fill, so the gift's own title is shown.
            if(ObjectUtils.isNull(giftType)) {
                message = item.getTitle();
            } else {

                switch(giftType) {
                    // 친구 기부
                    case HEART:
                        try {
                            // Both placeholders are wrapped in bold tags in the link colour: the
                            // first is the sender's display name and the second is the plural name
                            // of the money type.
                            message = TextUtil.formatHtml(
                                    AndroidUtils.getString2(R.string.noti_gift_friend_message),
                                    new String[]{
                                            "<b><font color='" + AndroidUtils.getHexColor(R.color.noti_link) + "'>" + displayName + "</font></b>",
                                            "<b><font color='" + AndroidUtils.getHexColor(R.color.noti_link) + "'>" + MoneyInfo.getMultipleName(moneyType) + "</font></b>"
                                    });
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // If building the styled text fails, the plain template is formatted
                            // with two empty strings, so the sentence still shows without the name
                            // and currency.
                            message = String.format(Locale.KOREA, AndroidUtils.getString2(R.string.noti_gift_friend_message), "", "");
                        }
                        break;

                    // 쿠폰 보상
                    case COUPON:
                        message = AndroidUtils.getString2(R.string.noti_gift_coupon_reward_message);
                        break;

                    // 대회 보상 지급
                    case CONTEST_REWARD:
                        message = AndroidUtils.getString2(R.string.noti_gift_contest_reward_message);
                        break;

                    // 월간 보상 지급
                    case MONTHLY:
                        message = AndroidUtils.getString2(R.string.noti_gift_monthly_message);
                        break;

                    // 페이스북 계정 연동 성공
                    case FACEBOOK_ACCOUNT_LINK:
                        message = AndroidUtils.getString2(R.string.noti_gift_facebook_account_link_success_message);
                        break;

                    // 구매 지급
                    case PURCHASE_MONEY:
                        message = AndroidUtils.getString2(R.string.noti_gift_purchase_money_message);
                        break;

                    // NONE shows the app name instead of a gift-specific sentence.
                    case NONE:
                        message = AndroidUtils.getString2(R.string.app_name);
                        break;

                    default:
                        message = item.getTitle();
                        break;
                }
            }

            // 남은 시간 표시.
            try {
                // Seconds between the current elapsed time and the gift's expiry date; a negative
                // result is clamped to 0, so an expired gift shows zero time left instead of a
                // negative value.
                long timer = DateInfo.timeDifference(TimerInfo.getElapsedTime(), item.getExpiredDate(), DateInfo.TimeType.SEC);
                timer = Math.max(timer, 0);

                h.date.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.remain_time_format), DateInfo.formatRelativeTime(timer)));
            } catch (Throwable e) {
                // A failure here only leaves the date text as it was; the message and amount are
                // still bound.
                e.printStackTrace();
            }
        } else if(item.getMailType() == Gift.MailType.REQUEST) {
            // 친구 기부 요청
            try {
                message = TextUtil.formatHtml(
                        AndroidUtils.getString2(R.string.noti_request_friend_message),
                        new String[]{
                                "<b><font color='" + AndroidUtils.getHexColor(R.color.noti_link) + "'>" + displayName + "</font></b>",
                                "<b><font color='" + AndroidUtils.getHexColor(R.color.noti_link) + "'>" + MoneyInfo.getMultipleName(moneyType) + "</font></b>"
                        });
            } catch (Throwable e) {
                e.printStackTrace();
                message = String.format(Locale.KOREA, AndroidUtils.getString2(R.string.noti_request_friend_message), "", "");
            }

            // Friend requests have no expiry, so the date line is blanked.
            h.date.setText("");
        } else if(item.getMailType() == Gift.MailType.AVOCADO_GIFT) {
            // 선물 내용 표시
            message = item.getContent();

            h.date.setText("");
        }

        h.message.setText(message);


        // Both stay 0 when the item is not a colour pass and the money type is null.
        int color = 0;
        int amountIcon = 0;
        // A colour pass takes priority over the money type for both the icon and the colour.
        if(item.getItemType() == ItemInfo.ItemType.COLOR_PASS) {
            amountIcon = R.drawable.amount_color_pass_coupon_on;
            color = AndroidUtils.getColor(R.color.color_pass_coupon);
        } else if(!ObjectUtils.isNull(moneyType)) {
            // The switch has no default, so any other money type keeps icon 0 but still gets its
            // colour from MoneyInfo.
            switch(moneyType) {
                case HEART:
                    amountIcon = R.drawable.amount_heart_on;
                    break;

                case GOLD:
                    amountIcon = R.drawable.amount_gold_on;
                    break;

                case JEWEL:
                    amountIcon = R.drawable.amount_jewel_on;
                    break;
            }

            color = MoneyInfo.getColor(moneyType);
        }

        // Icon failures are caught and logged so the amount text and outline below are still set.
        try {
            h.rewardIcon
                    .setDrawableResId(amountIcon)
                    .setScaledSize(ImageManager.getResourceWidth(amountIcon), ImageManager.getResourceHeight(amountIcon))
                    .refresh();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The amount is shown as a plain number, with an outline 3 height-scaled pixels wide in
        // the chosen colour.
        h.giftAmount.setText(String.valueOf(item.getIncrease()));
        h.giftAmount.setOutline(color, ScreenScaler.getInstance().scaleHeight(3));
    }
}
