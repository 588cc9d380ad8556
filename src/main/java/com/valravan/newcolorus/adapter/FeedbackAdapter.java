/*
 * Binds feedback notifications into the row layout and NotificationHolder inherited from
 * NotificationAdapter; only bindItem is overridden. Each item's type chooses a thumbnail source
 * and a message. LIKE uses the work thumbnail and a message that includes the nickname, BAST uses
 * the work thumbnail and a fixed message, and FOLLOW uses the profile thumbnail and a follow
 * message that includes the nickname. The avatar falls back to a default icon when there is no
 * thumbnail, and the registration date is shown reformatted.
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
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.Feedback;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.Locale;

public class FeedbackAdapter extends NotificationAdapter<Feedback>
{

    public FeedbackAdapter(ArrayList<Feedback> items) {
        super(items);
    }

    @Override
    public void bindItem(Context context, Object holder, View view, final int position)
    {
        // A new listener is set on each bind so a recycled row reports its current position. When
        // listener is null, a tap only plays the sound.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoundManager.getInstance().playButtonTap();

                if(!ObjectUtils.isNull(listener)) {
                    listener.onItemClick(getItem(position), position);
                }
            }
        });

        NotificationHolder viewHolder = ((NotificationHolder) holder);
        // Feedback rows never show the gift area.
        viewHolder.giftPanel.setVisibility(View.GONE);

        Feedback item = getItem(position);

        // Stays null for any type outside the three cases, which leads to the default profile icon
        // below.
        String thumb = null;
        String nickname = item.getDisplayName();

        switch (item.getType())
        {
            case LIKE :
                thumb = item.getThumbPath();

                try
                {
                    // The nickname is wrapped in bold with the link colour as a hex value, then
                    // inserted into the message as HTML.
                    viewHolder.message.setText(TextUtil.formatHtml(
                            AndroidUtils.getString(R.string.noti_feedback_favorite_message), new String[] {"<b><font color='"
                            + AndroidUtils.getHexColor(R.color.noti_link)
                            +"'>" + nickname + "</font></b>"}));
                } catch (Throwable e)
                {
                    e.printStackTrace();

                    // If HTML formatting throws, the plain message is formatted with an empty
                    // string in place of the name.
                    viewHolder.message.setText(String.format(Locale.KOREA,
                            AndroidUtils.getString(R.string.noti_feedback_favorite_message),
                            ""));
                }
                break;

            case BAST :
                thumb = item.getThumbPath();
                // No name is used here, so no formatting is needed.
                viewHolder.message.setText(AndroidUtils.getString(R.string.noti_feedback_best_message));
                break;

            case FOLLOW:
                thumb = item.getProfileThumb();

                try
                {
                    // Same bold, link-coloured nickname treatment as the LIKE case, but with the
                    // follow message.
                    viewHolder.message.setText(TextUtil.formatHtml(
                            AndroidUtils.getString(R.string.sns_follow_message), new String[] {"<b><font color='"
                            + AndroidUtils.getHexColor(R.color.noti_link)
                            +"'>" + nickname + "</font></b>"}));
                } catch (Throwable e)
                {
                    e.printStackTrace();

                    viewHolder.message.setText(String.format(Locale.KOREA,
                            AndroidUtils.getString(R.string.sns_follow_message),
                            ""));
                }
                break;
        }

        // Both null and an empty string count as "no thumbnail". Each branch draws the avatar at
        // 60 by 60 with a one-unit silver outline scaled to the screen height.
        if(!ObjectUtils.isNull(thumb) && !thumb.equals(""))
            viewHolder.avatar
                    .withSource(thumb, ImageInfo.LoadImageType.URL)
                    .setColorAndWidth(ContextCompat.getColor(context, R.color.common_silver), ScreenScaler.getInstance().scaleHeight(1))
                    .reset()
                    .size(60, 60)
                    .apply();
        else
            viewHolder.avatar
                    .withResource(R.drawable.default_profile_icon)
                    .setColorAndWidth(ContextCompat.getColor(context, R.color.common_silver), ScreenScaler.getInstance().scaleHeight(1))
                    .reset()
                    .size(60, 60)
                    .apply();

        // If the date cannot be reformatted, the exception is printed and the date view keeps
        // whatever text it already held.
        try
        {
            viewHolder.date.setText(DateInfo.reformatDate(item.getRegDate(), "yyyy.MM.dd"));
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
