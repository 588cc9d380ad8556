/*
 * Lists the products of an art package as receipt rows, each shown in one of two layouts. One-time
 * products are drawn by a ReceiptSectionView bound to the product. Every other product shows the
 * title the product builds plus a price line made from the money type's name and the price.
 * Tapping a row does nothing.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.shop.ArtPackageDetailProduct;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.widget.purchase.ReceiptSectionView;

import java.util.ArrayList;
import java.util.Locale;

public class ReceiptListAdapter extends BaseListAdapter<ArtPackageDetailProduct> {
	
	public ReceiptListAdapter(ArrayList<ArtPackageDetailProduct> items) {
		
		super(items);
	}
	
	@Override
	public ReceiptHolder createItemHolder(int type) {
		
		return new ReceiptHolder();
	}
	
	public static class ReceiptHolder {
		
		public LinearLayout namePricePanel;
		public ReceiptSectionView receiptSection;
		public ResizeTextView nameText;
		public ResizeTextView priceText;
	}
	
	@Override
	public Class<?> getItemClass(int type) {
		
		return ReceiptHolder.class;
	}
	
	@Override
	public int getItemLayout(int type) {
		
		return R.layout.content_receipt;
	}
	
	@Override
	public void setupView(Context context, Object v, View view) {
		
		super.setupView(context, v, view);
	}
	
	@Override
	public void initHeader(Context context, Object v, View view) {
		
		ReceiptHolder holder = (ReceiptHolder) v;
		
		holder.namePricePanel = (LinearLayout) view.findViewById(R.id.content_receipt_linearlayout_name_price_panel);
		holder.receiptSection = (ReceiptSectionView) view.findViewById(R.id.content_receipt_receiptsectionview);
		holder.nameText  = (ResizeTextView) view.findViewById(R.id.content_receipt_resizetextview_name);
		holder.priceText  = (ResizeTextView) view.findViewById(R.id.content_receipt_resizetextview_price);
	}
	
	@Override
	public void initItem(Context context, Object v, View view) {
		
		ReceiptHolder holder = (ReceiptHolder) v;
		
		ScreenScaler.getInstance().setViewPaddingScaled(holder.namePricePanel, 0, 24, 0, 10);
	}
	
	@Override
	public void initFooter(Context context, Object v, View view) {
		
		ReceiptHolder holder = (ReceiptHolder) v;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, int i) {
		
		ReceiptHolder holder = (ReceiptHolder) v;
		
		final ArtPackageDetailProduct item = getItem(i);
		
		// Setting a listener makes the row clickable; the empty body means a tap has no effect.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		// Both layouts are hidden first and only the chosen one is shown again, so a recycled row
		// never shows both.
		holder.namePricePanel.setVisibility(View.GONE);
		
		holder.receiptSection.setVisibility(View.GONE);
		
		if (item.isOneTime()) {
			
			holder.receiptSection.bindProduct(item);
			
			holder.receiptSection.setVisibility(View.VISIBLE);
			
		} else {
			
			holder.nameText.setText(item.buildTitle());
			// The price line is built with String.format under Locale.KOREA from the
			// name_amount_format string resource. It passes the money type's display name and the
			// price boxed as an Integer.
			holder.priceText.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.name_amount_format), MoneyInfo.getName(item.getMoneyType()), Integer.valueOf(item.getPrice())));
			
			holder.namePricePanel.setVisibility(View.VISIBLE);
		}
	}
}
