/*
 * Shows share targets as icons, each with an optional reward badge. initHeader finds the badge and
 * image views, and initItem sets the item width and the badge size. bindItem attaches a tap
 * handler only to checked targets, and onItemClick sets the badge, the icon's opacity and its
 * image. The showReward flag, set by the constructor and by updateList, decides whether the badge
 * can appear at all.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseRecyclerAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.icon.SquareIconView;
import com.valravan.newcolorus.dto.ShareTarget;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.ShareInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ShareAdapter extends BaseRecyclerAdapter<ShareTarget> {
	
	/**
	 * When false, the reward badge is hidden on every row.
	 */
	private boolean showReward;
	
	/** ViewHolder */
	public static class ShareViewHolder extends RecyclerView.ViewHolder {
		
		public IconView rewardIcon;
		
		public SquareIconView imageIcon;
		
		public ShareViewHolder(View itemLayoutView) {
			super(itemLayoutView);
		}
	}
	
	/** Constructor */
	public ShareAdapter(ArrayList<ShareTarget> list, boolean showreward) {
		super(list);
		showReward = showreward;
	}
	
	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
		return new ShareViewHolder(view);
	}
	
	/**
	 * {@inheritDoc}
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
		if (viewHolder instanceof ShareViewHolder) {
			ShareViewHolder _holder = (ShareViewHolder)viewHolder;
			_holder.rewardIcon = (IconView) headerView.findViewById(R.id.content_share_iconview_reward);
			_holder.imageIcon = (SquareIconView) headerView.findViewById(R.id.content_share_squareiconview_img);
		}
	}

	/**
	 * {@inheritDoc}
	 * 아이템 뷰에 대한 초기화 처리.
	 * item holder에 뷰 셋업.
	 */
	@Override
	public void initItem(Context context, RecyclerView.ViewHolder viewHolder, View itemView) {
	
		if (viewHolder instanceof ShareViewHolder) {
			ShareViewHolder holder = (ShareViewHolder)viewHolder;
			
			// The item's layout params are replaced with a width of 98 scaled and a height of
			// match-parent.
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ScreenScaler.getInstance().scaleHeight(98), ViewGroup.LayoutParams.MATCH_PARENT));
			
			ScreenScaler.getInstance().setViewSizeScaledHeight(holder.rewardIcon, 33, 36);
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
		
		if (viewHolder instanceof ShareViewHolder) {
			ShareViewHolder holder = (ShareViewHolder)viewHolder;
			
			ShareTarget target = getItem(position);
			
			// Unchecked targets get a null listener, so a reused holder never keeps the tap
			// handler from an earlier checked item.
			if (target.isChecked()) {
				holder.imageIcon.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						SoundManager.getInstance().playButtonTap();
						
						if (!ObjectUtils.isNull(listener)) {
							// The item is read again at tap time rather than captured at bind
							// time.
							listener.onItemClick(getItem(position), position);
						}
					}
				});
			}
			else {
				holder.imageIcon.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(Context context, RecyclerView.ViewHolder viewHolder, View itemView, int position) {
		
		if (viewHolder instanceof ShareViewHolder) {
			ShareViewHolder holder = (ShareViewHolder)viewHolder;
			
			ShareTarget target = getItem(position);
			
			// The badge shows only when three things all hold: rewards are enabled, the user does
			// not have enough points, and the target's app type is not ETC.
			if (showReward && !MyUser.getInstance().hasEnoughPoints() && target.getShareAppType() != ShareInfo.ShareAppType.ETC) {
				holder.rewardIcon.setDrawableResId(R.drawable.share_reward_icon).refresh();
				holder.rewardIcon.setVisibility(View.VISIBLE);
			}
			else {
			    holder.rewardIcon.setVisibility(View.GONE);
			}
			
			if (target.isChecked()) {
				// A checked target is fully opaque and an unchecked one is drawn at half alpha.
				ViewHelper.setAlpha(holder.imageIcon, 1.0f);
			}
			else {
				ViewHelper.setAlpha(holder.imageIcon, 0.5f);
			}
			
			// The target's sequence value is used as the drawable resource id for the icon.
			holder.imageIcon.setDrawableResId(target.getSequence()).refresh();
		}
	}
	
	public void updateList(ArrayList<ShareTarget> list, boolean showreward) {
		
		// The flag is updated before setItems, so the new value is in place when the items change.
		showReward = showreward;
		super.setItems(list);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutRes(int type) {
        return R.layout.content_share;
    }
}
