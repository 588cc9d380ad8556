/*
 * Abstract base for shop rows. It supplies the shared layout and holder, finds the nine child
 * views in initHeader, and sizes and spaces them in initItem. showMoney and hideMoney switch the
 * price area between showing a currency icon and showing text alone. The class does not bind item
 * data itself. Its helpers read the holder fields that initHeader assigns, so they only work on a
 * holder that has been through that lookup.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;

public abstract class ShopItemAdapter<T> extends BaseListAdapter<T>  {

	/**
	 * Built from the builder with no options set, and it is available to subclasses.
	 */
	protected ScaleTouchListener displayOptions = new ScaleTouchListener.Builder().build();
	
	/** ViewHolder */
	public static class ShopItemViewHolder {
		
		public LoadImageView bgImage;
		
		public RelativeLayout bgLayout;
		
		public IconView icon;
		
		public ResizeTextView nameText;
		
		public ResizeTextView descriptionText;
		
		public IconView bonusIcon;
		
		public RelativeLayout buttonLayout;
		
		public IconView moneyIcon;
		
		public ResizeTextView moneyText;
	}
	
	/** Constructor */
	public ShopItemAdapter(ArrayList<T> items) {
		super(items);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ShopItemViewHolder createHolder(int type) {
		return new ShopItemViewHolder();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemLayout(int type) {
		return R.layout.content_shop_item;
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
		return ShopItemViewHolder.class;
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
		
		ShopItemViewHolder _holder = (ShopItemViewHolder)holder;
		_holder.bgImage = (LoadImageView) headerView.findViewById(R.id.content_shop_item_loadimageview_bg);
		_holder.bgLayout = (RelativeLayout) headerView.findViewById(R.id.content_shop_item_relativelayout_bg);
		_holder.icon = (IconView) headerView.findViewById(R.id.content_shop_item_iconview_icon);
		_holder.nameText = (ResizeTextView) headerView.findViewById(R.id.content_shop_item_resizetextview_name);
		_holder.descriptionText = (ResizeTextView) headerView.findViewById(R.id.content_shop_item_resizetextview_description);
		_holder.bonusIcon = (IconView) headerView.findViewById(R.id.content_shop_item_iconview_bonus);
		_holder.buttonLayout = (RelativeLayout) headerView.findViewById(R.id.content_shop_item_relativelayout_button);
		_holder.moneyIcon = (IconView) headerView.findViewById(R.id.content_shop_item_iconview_money);
		_holder.moneyText = (ResizeTextView) headerView.findViewById(R.id.content_shop_item_resizetextview_money);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initItem(Context context, Object holder, View itemView) {
		
		ShopItemViewHolder _holder = (ShopItemViewHolder)holder;
		
		// The background image is looked up from itemView, not through the bgImage field. At 621
		// by 218 scaled it is 12 taller than bgLayout, which is 206.
		ScreenScaler.getInstance().setViewSizeScaledHeight(itemView.findViewById(R.id.content_shop_item_loadimageview_bg), 621, 218);
		ScreenScaler.getInstance().setViewSizeScaledHeight(_holder.bgLayout, 621, 206);
		// bgLayout gets 7 scaled padding on all four sides.
		ScreenScaler.getInstance().setViewPaddingScaled(_holder.bgLayout, 7, 7, 7, 7);
		ScreenScaler.getInstance().setViewSizeScaledHeight(_holder.buttonLayout, 185, 66);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.icon, 20, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.nameText, 20, 0, 20, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.descriptionText, 0, 4, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.buttonLayout, 0, 0, 20, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(_holder.moneyIcon, 33, 0, 0, 4);
		// The price text starts with a left padding of 20. showMoney raises it to 40 and hideMoney
		// sets it to 0.
		ScreenScaler.getInstance().setViewPaddingScaled(_holder.moneyText, 20, 0, 0, 4);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initFooter(Context context, Object holder, View footerView) {
		ShopItemViewHolder _holder = (ShopItemViewHolder)holder;
	}
	
	protected void showMoney(MoneyInfo.MoneyType moneyType, ShopItemViewHolder holder) {
		
		// The icon is made visible and the text's left padding is widened to 40 together, so the
		// price text does not overlap the icon.
		holder.moneyIcon.setVisibility(View.VISIBLE);
		ScreenScaler.getInstance().setViewPaddingScaled(holder.moneyText, 40, 0, 0, 4);
		
		// GOLD uses a 33 by 36 icon with a left margin of 33, and JEWEL uses a 38 by 32 icon with
		// a margin of 30. Any other type leaves the icon visible with whatever drawable it held
		// before.
		switch (moneyType) {
		case GOLD:
			holder.moneyIcon.setDrawableResId(R.drawable.content_shop_item_money_gold).setScaledSize(33, 36).refresh();
			ScreenScaler.getInstance().setViewMarginScaledWidth(holder.moneyIcon, 33, 0, 0, 4);
			break;
		case JEWEL:
			holder.moneyIcon.setDrawableResId(R.drawable.content_shop_item_money_cash).setScaledSize(38, 32).refresh();
			ScreenScaler.getInstance().setViewMarginScaledWidth(holder.moneyIcon, 30, 0, 0, 4);
			break;
		}
	}
	
	protected void hideMoney(ShopItemViewHolder holder) {
		
		// GONE removes the icon's space, and zero padding lets the price text start at the edge of
		// its area.
		holder.moneyIcon.setVisibility(View.GONE);
        ScreenScaler.getInstance().setViewPaddingScaled(holder.moneyText, 0, 0, 0, 0);
	}
}
