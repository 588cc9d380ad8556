/*
 * Lists strings in rounded rows, each with a circular badge holding its 1-based number. initHeader
 * looks up the views, initItem sizes and spaces them through ScreenScaler, and bindItem fills in
 * the text and number.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeView;

import java.util.ArrayList;

public class PurchaseItemAdapter extends BaseListAdapter<String> {
	
	public PurchaseItemAdapter(ArrayList<String> items) {
		
		super(items);
	}
	
	@Override
	public PurchaseItemHolder createItemHolder(int type) {
		
		return new PurchaseItemHolder();
	}
	
	/**
	 * The fields are package-private and are used only by this adapter's own methods.
	 */
	public static class PurchaseItemHolder {
		
		RoundedCornerLinearLayout roundedBg;
		CircleStrokeView numberBg;
		ResizeTextView contentText;
		ResizeTextView numberText;
	}
	
	@Override
	public Class<?> getItemClass(int type) {
		
		return PurchaseItemHolder.class;
	}
	
	@Override
	public int getItemLayout(int type) {
		
		return R.layout.content_purchase_item;
	}
	
	@Override
	public void setupView(Context context, Object v, View view) {
		
		super.setupView(context, v, view);
	}
	
	@Override
	public void initHeader(Context context, Object v, View view) {
		
		PurchaseItemHolder holder = (PurchaseItemHolder) v;
		
		holder.roundedBg = (RoundedCornerLinearLayout) view.findViewById(R.id.purchase_item_roundedcornerlinearlayout_bg);
		holder.numberBg = (CircleStrokeView) view.findViewById(R.id.purchase_item_circleimageview_number_bg);
		holder.contentText = (ResizeTextView) view.findViewById(R.id.purchase_item_resizetextview_content);
		holder.numberText = (ResizeTextView) view.findViewById(R.id.purchase_item_resizetextview_number);
	}
	
	@Override
	public void initItem(Context context, Object v, View view) {
		
		// This runs on holder fields assigned in initHeader, so initHeader must come first. Sizes
		// are design units scaled by ScreenScaler, for example a 40 by 40 badge and a row
		// background 50 units high.
		PurchaseItemHolder holder = (PurchaseItemHolder) v;
		
		ScreenScaler.getInstance().setViewSizeScaledHeight(holder.roundedBg, AbsListView.LayoutParams.MATCH_PARENT, 50);
		ScreenScaler.getInstance().setViewSizeScaledHeight(holder.numberBg, 40, 40);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.numberBg, 15, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.contentText, 0, 0, 22, 0);
	}
	
	@Override
	public void initFooter(Context context, Object v, View view) {
		
		PurchaseItemHolder holder = (PurchaseItemHolder) v;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, final int i) {
		
		PurchaseItemHolder holder = (PurchaseItemHolder) v;
		String content = getItem(i);

		holder.contentText.setText(content);
		// Numbers count from 1: position 0 shows 1 and position 4 shows 5. Adding the empty string
		// turns the int into text.
		holder.numberText.setText((i + 1) + "");
	}
}
