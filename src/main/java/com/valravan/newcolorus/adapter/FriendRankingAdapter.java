/*
 * Shows a friend ranking in a RecyclerView, with one WorkView per row and an ellipsis label and
 * indicator bar that appear only on certain rows. initHeader finds the three child views, initItem
 * sizes and spaces them, and bindItem attaches the click handler and decides which extras are
 * visible. onItemClick puts the ranked work into the WorkView and toggles its like count. The
 * lastPosition field is set by the constructor and by updateList, and it picks the row that shows
 * the indicator. Position 10 is handled as a special ellipsis row.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseRecyclerAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.widget.WorkView;

import java.util.ArrayList;

public class FriendRankingAdapter extends BaseRecyclerAdapter<UserRank> {
	
	/**
	 * The indicator appears on the row at lastPosition - 1. With the default 0 that index is -1,
	 * so no ordinary row matches.
	 */
	private int lastPosition = 0;
	
	/** ViewHolder */
	public static class FriendRankingViewHolder extends RecyclerView.ViewHolder {
		
		public WorkView workView;
		
		public ResizeTextView ellipsisText;
		
		public View indicator;
		
		public FriendRankingViewHolder(View itemLayoutView) {
			super(itemLayoutView);
		}
	}
	
	
	/** Constructor */
	public FriendRankingAdapter(ArrayList<UserRank> list, int lastidx) {
		super(list);
		lastPosition = lastidx;
	}
	
	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
		return new FriendRankingViewHolder(view);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * 다형성 구현.
	 */
	@Override
	public int getCustomViewType(int position) {
		return super.getCustomViewType(position);
	}

	/**
	 * {@inheritDoc}
	 * 뷰 초기화.
	 */
	@Override
	public void setupHolder(Context context, RecyclerView.ViewHolder viewHolder, View itemLayoutView) {
		super.setupHolder(context, viewHolder, itemLayoutView);
	}

	/**
	 * {@inheritDoc}
	 * 헤더 뷰에 대한 초기화 처리.
	 * header holder에 뷰 셋업.
	 */
	@Override
	public void initHeader(Context context, RecyclerView.ViewHolder viewHolder, View headerView) {
		// A holder of another class is skipped, and its fields stay untouched.
		if (viewHolder instanceof FriendRankingViewHolder) {
			FriendRankingViewHolder holder = (FriendRankingViewHolder)viewHolder;
			holder.workView = (WorkView) headerView.findViewById(R.id.content_result_friend_ranking_workview);
			holder.ellipsisText = (ResizeTextView) headerView.findViewById(R.id.content_result_friend_ellipsis);
			holder.indicator = (View) headerView.findViewById(R.id.content_result_friend_ranking_view_indicator);
			
		}
	}

	/**
	 * {@inheritDoc}
	 * 아이템 뷰에 대한 초기화 처리.
	 * item holder에 뷰 셋업.
	 */
	@Override
	public void initItem(Context context, RecyclerView.ViewHolder viewHolder, View itemView) {
	
		if (viewHolder instanceof FriendRankingViewHolder) {
			FriendRankingViewHolder holder = (FriendRankingViewHolder)viewHolder;
			
			// All sizes go through ScreenScaler: the work view is 186 by 186 and the indicator is
			// 90 by 6.
			ScreenScaler.getInstance().setViewSizeScaledHeight(holder.workView, 186, 186);
			ScreenScaler.getInstance().setViewSizeScaledHeight(holder.indicator, 90, 6);
			ScreenScaler.getInstance().setViewMarginScaledWidth(holder.workView, 0, 0 , 0, 34);
			ScreenScaler.getInstance().setViewMarginScaledWidth(holder.ellipsisText, 0, 0 , 30, 34);  
			// The WorkView is also given the scaled 186 directly, so its own content is sized to
			// the same value as its frame above.
			holder.workView.setSizeByWidth(ScreenScaler.getInstance().scaleHeight(186));
			
		}
	}
	
	@Override
	public void initFooter(Context context, RecyclerView.ViewHolder viewHolder, View itemView) {
	}

	/**
	 * {@inheritDoc}
	 * 뷰에 데이터 바인딩.
	 */
	@Override
	public void bindItem(final Context context, RecyclerView.ViewHolder viewHolder, View itemView, final int position) {
		if (viewHolder instanceof FriendRankingViewHolder) {
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (!ObjectUtils.isNull(listener)) {
					    // Only the position is reported, not the item, unlike the list adapters
					    // that pass both.
					    listener.onPositionClick(position);
					}
				}
			});
			
			FriendRankingViewHolder holder = (FriendRankingViewHolder)viewHolder;
			
			UserRank work = getItem(position);
			
			// An empty slot keeps its space for the work view (INVISIBLE) but removes the ellipsis
			// and indicator entirely (GONE).
			if (ObjectUtils.isNull(work)) {
				holder.workView.setVisibility(View.INVISIBLE);
				holder.ellipsisText.setVisibility(View.GONE);
				holder.indicator.setVisibility(View.GONE);
			}
			else {
				holder.workView.setVisibility(View.VISIBLE);
				// Position 10 is the eleventh row, and it shows both the ellipsis label and the
				// indicator.
				if (position == 10) {
					holder.ellipsisText.setVisibility(View.VISIBLE);
					holder.indicator.setVisibility(View.VISIBLE);
				}
				else {
					holder.ellipsisText.setVisibility(View.GONE);
					// Example: with lastidx 15, position 14 is the only other row whose indicator
					// is shown.
					holder.indicator.setVisibility(position == lastPosition-1 ? View.VISIBLE : View.GONE);
				}
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(Context context, RecyclerView.ViewHolder viewHolder, View itemView, int position) {
		
		if (viewHolder instanceof FriendRankingViewHolder) {
			FriendRankingViewHolder holder = (FriendRankingViewHolder)viewHolder;
			
			UserRank work = getItem(position);
			
			if (ObjectUtils.isNull(work)) {
				holder.workView.hideLikeCount();
			}
			else {
				// Ranks are one-based, so position 0 becomes rank 1. This writes into the UserRank
				// object held by the list itself.
				work.setRank(position + 1);
				holder.workView.setWork(work);
				// showLikeCount runs for every non-null work, and then position 10 hides it again,
				// so the ellipsis row shows its work without a like count.
				holder.workView.showLikeCount();
				if (position == 10) {
					holder.workView.hideLikeCount();
				}
				else {
					holder.workView.showLikeCount();
				}
			}
		}
	}
    
	public void updateList(ArrayList<UserRank> list, int lastidx) {
		
		// lastPosition is replaced before setItems, so the new value is already in place when the
		// items change.
		lastPosition = lastidx;
		super.setItems(list);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLayoutRes(int type) {
		return R.layout.content_result_friend_ranking;
	}
}
