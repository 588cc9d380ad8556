/*
 * Abstract base for notification rows: each inflated content_noti row gets a NotificationHolder
 * holding its avatar, gift panel, reward icon, message, date and gift amount widgets, then scaled
 * margins and padding once. Data binding and clicks are left to subclasses, which can use the
 * protected clickHelper.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;
import com.valravan.newcolorus.widget.TitanOneTextView;

import java.util.ArrayList;

public abstract class NotificationAdapter<T> extends BaseListAdapter<T> {


    // 클릭 애니메이션 헬퍼
    protected ScaleTouchListener clickHelper = new ScaleTouchListener.Builder().build();

    /**
     * Plain widget cache; its fields stay null until initHeader has run for the row.
     */
    public static class NotificationHolder {
        // 페이블릭 위젯
        public CircleStrokeLoadImageView avatar;
        public FrameLayout giftPanel;
        public IconView rewardIcon;
        public ResizeTextView message;
        public ResizeTextView date;
        public TitanOneTextView giftAmount;
    }

    /**
     * newHolder is public and can be overridden to return a NotificationHolder subtype; every
     * position reports that class and the content_noti layout.
     */
    @Override
    public Object createItemHolder(int position) {
        return newHolder(position);
    }

    public NotificationHolder newHolder(int position) {
        return new NotificationHolder();
    }

    public NotificationAdapter(ArrayList<T> items) {
        super(items);
    }

    @Override
    public Class getItemClass(int position) {
        return NotificationHolder.class;
    }

    @Override
    public void setupView(Context context, Object holder, View itemView) {
        super.setupView(context, holder, itemView);
    }

    /**
     * Looks up the six widgets by id in the freshly inflated row, which arrives as headerView.
     */
    @Override
    public void initHeader(Context context, Object holder, View headerView) {
        NotificationHolder h = (NotificationHolder) holder;
        h.avatar = (CircleStrokeLoadImageView) headerView.findViewById(R.id.content_noti_circlestrokeloadimageview);
        h.giftPanel = (FrameLayout) headerView.findViewById(R.id.content_noti_framelayout_gift_panel);
        h.rewardIcon = (IconView) headerView.findViewById(R.id.content_noti_iconview_reward);
        h.message = (ResizeTextView) headerView.findViewById(R.id.content_noti_resizetextview_message);
        h.date = (ResizeTextView) headerView.findViewById(R.id.content_noti_resizetextview_date);
        h.giftAmount = (TitanOneTextView) headerView.findViewById(R.id.content_noti_titanonetextview_gift_amount);

    }

    /**
     * Spacing is applied once per inflated row; the message panel is not kept in the holder, so it
     * is looked up from itemView here.
     */
    @Override
    public void initItem(Context context, Object holder, View itemView) {
        NotificationHolder h = (NotificationHolder) holder;

        ScreenScaler.getInstance().setViewMarginScaledWidth(h.giftPanel, 18, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.date, 0, 6, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.avatar, 0, 18, 18, 18);
        ScreenScaler.getInstance().setViewPaddingScaled(itemView.findViewById(R.id.content_noti_linearlayout_message_panel), 0, 18, 0, 18);
        ScreenScaler.getInstance().setViewPaddingScaled(h.giftPanel, 0, 22, 0, 18);
    }

    /**
     * The footer needs no setup beyond the cast.
     */
    @Override
    public void initFooter(Context context, Object holder, View footerView) {
        NotificationHolder h = (NotificationHolder) holder;

    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.content_noti;
    }

}
