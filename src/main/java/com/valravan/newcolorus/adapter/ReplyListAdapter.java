/*
 * Shows replies as rows with the writer's picture and nickname, the time since posting as relative
 * text, and the reply content. initHeader looks up the views and initItem applies scaled padding
 * and margins once. Each bind then fills the row and sets a click that reports the reply and its
 * position to the inherited item listener.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.stroke.StrokeRelativeLayout;
import com.valravan.newcolorus.dto.Reply;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.widget.user.NewUserLoadImageView;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseListAdapter<Reply> {
	
	public ReplyListAdapter(ArrayList<Reply> items) {
		
		super(items);
	}
	
	@Override
	public ReplyHolder createItemHolder(int type) {
		
		return new ReplyHolder();
	}
	
	public static class ReplyHolder {
		
		public NewUserLoadImageView userImage;
		public ResizeTextView nameText;
		public ResizeTextView dateText;
		public ResizeTextView contentText;
	}
	
	@Override
	public Class<?> getItemClass(int type) {
		
		return ReplyHolder.class;
	}
	
	@Override
	public int getItemLayout(int type) {
		
		return R.layout.content_reply;
	}
	
	@Override
	public void setupView(Context context, Object v, View view) {
		
		super.setupView(context, v, view);
	}
	
	@Override
	public void initHeader(Context context, Object v, View view) {
		
		ReplyHolder holder = (ReplyHolder) v;
		
		holder.userImage = (NewUserLoadImageView) view.findViewById(R.id.content_reply_userloadimageview);
		holder.nameText  = (ResizeTextView) view.findViewById(R.id.content_reply_resizetextview_name);
		holder.dateText  = (ResizeTextView) view.findViewById(R.id.content_reply_resizetextview_date);
		holder.contentText = (ResizeTextView) view.findViewById(R.id.content_reply_resizetextview_content);
	}
	
	@Override
	public void initItem(Context context, Object v, View view) {
		
		ReplyHolder holder = (ReplyHolder) v;
		
		// The root view gets scaled padding of 34 and 25 units. The holder fields used below were
		// assigned in initHeader, which must run first.
		ScreenScaler.getInstance().setViewPaddingScaled(view, 34, 25, 34, 25);
		
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.dateText, 26, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.contentText, 0, 6, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.content_reply_linearlayout_name_date_panel), 26, 4, 0, 0);
	}
	
	@Override
	public void initFooter(Context context, Object v, View view) {
		
		ReplyHolder holder = (ReplyHolder) v;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, final int i) {
		
		ReplyHolder holder = (ReplyHolder) v;
		
		final Reply reply = getItem(i);
		
		// The click captures this bind's reply and position; if no listener is set, a tap does
		// nothing.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (!ObjectUtils.isNull(listener)) {

					listener.onItemClick(reply, i);
				}
			}
		});
		
		// The writer supplies both the picture, loaded at 60 by 60 scaled units, and the nickname.
		User user = reply.getWriter();
		
		holder.userImage.showUser(user, true).sizeRes(60, 60).apply();
		holder.nameText.setText(user.getNickname());
		
		// This starts at 0, so if the time difference throws, the error is printed and the row
		// shows the relative text for 0 seconds.
		long elapsed = 0;
		
		try {

			// DateInfo computes the difference, in seconds, between the reply's registration date
			// and TimerInfo's elapsed time.
			elapsed = DateInfo.timeDifference(reply.getRegDate(), TimerInfo.getElapsedTime(), DateInfo.TimeType.SEC);

		} catch (Throwable th) {

			th.printStackTrace();
		}
		
		holder.dateText.setText(DateInfo.formatRelativeTime(elapsed));
		holder.contentText.setText(reply.getContent());
		
		// This cast requires the root of the row layout to be a StrokeRelativeLayout.
		StrokeRelativeLayout layout = (StrokeRelativeLayout) view;
		
		layout.clearStroke();
		
		// Only non-last rows get a divider stroke; the stroke is cleared first, so a recycled row
		// that moves to the last position shows none.
		if (!isLastPosition(i)) {
			
			layout.setStroke(AndroidUtils.getColor(R.color.reply_divider), ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(34), 8);
		}
	}
}
