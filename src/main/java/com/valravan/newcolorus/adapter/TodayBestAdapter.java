/*
 * Lists gallery items whose row view is itself a WorkView. The holder has no fields, so the init
 * methods do nothing beyond a cast. bindItem sets a tap handler that plays the button sound and
 * reports the item and its position, then passes the work and its liked state straight to the row
 * view.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.WorkView;

import java.util.ArrayList;

public class TodayBestAdapter extends BaseListAdapter<GalleryItem> {

	/** ViewHolder */
	public static class TodayBestViewHolder {
	}
	
	/** Constructor */
	public TodayBestAdapter(ArrayList<GalleryItem> items) {
		super(items);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public TodayBestViewHolder createHolder(int type) {
		return new TodayBestViewHolder();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemLayout(int type) {
		return R.layout.content_today_best;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createItemHolder(int type) {
		return createHolder(type);
	}
	
	@Override
	public Class getItemClass(int type) {
		return TodayBestViewHolder.class;
	}

	/**
	 * {@inheritDoc}
	 * holder 에 view 항목을 초기화한다.
	 */
	@Override
	public void setupView(Context context, Object holder, View parentView) {
		super.setupView(context, holder, parentView);
	}

	/**
	 * {@inheritDoc}
	 * 헤더 뷰에 대한 초기화 처리.
	 */
	@Override
	public void initHeader(Context context, Object holder, View headerView) {
		
		TodayBestViewHolder _holder = (TodayBestViewHolder)holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initItem(Context context, Object holder, View itemView) {
		
		TodayBestViewHolder _holder = (TodayBestViewHolder)holder;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initFooter(Context context, Object holder, View footerView) {
		TodayBestViewHolder _holder = (TodayBestViewHolder)holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindItem(final Context context, Object holder, View itemView, final int position) {
		
		TodayBestViewHolder _holder = (TodayBestViewHolder)holder;

		itemView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
			    SoundManager.getInstance().playButtonTap();
				if (listener != null) {
				    // The item is read again at tap time rather than captured at bind time.
				    listener.onItemClick(getItem(position), position);
				} 
			}
		});
		
		// The next line casts itemView, so the root of content_today_best must be a WorkView, and
		// the item must be non-null because isLiked is called on it.
		GalleryItem work = getItem(position);
		((WorkView)itemView).bindWorkLike(work, work.isLiked());
	}
}
