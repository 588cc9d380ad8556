/*
 * Lists art packages in a shop screen. Each row holds a single ArtPackageView: initHeader finds it
 * in the row layout, initItem sizes it, and bindItem fills it with the package at that position. A
 * tap on a row passes that package and its position to the shared listener when one is set.
 * initItem and bindItem read the holder field that initHeader assigns, so for any holder the
 * lookup has to run first.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.widget.purchase.ArtPackageView;

import java.util.ArrayList;

public class ArtPackageAdapter extends BaseListAdapter<ArtPackage> {

	/** ViewHolder */
	public static class ArtPackageViewHolder {
		
		/**
		 * Stays null until initHeader assigns it from the row layout.
		 */
		public ArtPackageView artPackageView;
	}
	
	/** Constructor */
	public ArtPackageAdapter(ArrayList<ArtPackage> items) {
		super(items);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ArtPackageViewHolder createHolder(int type) {
		return new ArtPackageViewHolder();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemLayout(int type) {
		return R.layout.content_art_package;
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
		return ArtPackageViewHolder.class;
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
		
		ArtPackageViewHolder _holder = (ArtPackageViewHolder)holder;
		
		_holder.artPackageView = (ArtPackageView) headerView.findViewById(R.id.art_package_artpackageview);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initItem(Context context, Object holder, View itemView) {
		
		ArtPackageViewHolder _holder = (ArtPackageViewHolder)holder;
		
		// The width stays match-parent and the height is 222 passed through ScreenScaler, so every
		// row gets the same height whatever package it shows.
		ScreenScaler.getInstance().setViewSizeScaledHeight(_holder.artPackageView, ViewGroup.LayoutParams.MATCH_PARENT, 222);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initFooter(Context context, Object holder, View footerView) {
		ArtPackageViewHolder _holder = (ArtPackageViewHolder)holder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void bindItem(final Context context, Object holder, View itemView, final int position) {
		
		ArtPackageViewHolder _holder = (ArtPackageViewHolder)holder;
		
		// The package is read once, before the listener is built, so a tap reports the object
		// bound at this moment.
		final ArtPackage product = getItem(position);
		
        itemView.setOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
				
				// The listener is checked when the tap happens, not at bind time, so a listener
				// set after binding still receives the click.
				if (!ObjectUtils.isNull(listener)) {
					listener.onItemClick(product, position);
				}
			}
		});
        
        _holder.artPackageView.bindProduct(product);
	}
}
