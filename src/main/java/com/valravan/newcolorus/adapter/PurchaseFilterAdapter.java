/*
 * Lists FilterPurchaseFragment.FilterItem entries as selectable purchase rows. Each row shows a
 * loaded icon image, a name, a pass line with its icon, a price with its icon, and a check mark.
 * initHeader caches the views and initItem scales their margins. bindItem fills the row from the
 * item and attaches a tap handler. A tap flips the item's enabled flag and redraws every row, so
 * the selection lives in the items of the list passed in, and whoever holds that list can read it
 * back.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.fragment.FilterPurchaseFragment;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class PurchaseFilterAdapter extends BaseListAdapter<FilterPurchaseFragment.FilterItem> {

    public PurchaseFilterAdapter(ArrayList<FilterPurchaseFragment.FilterItem> items) {
        super(items);
    }

    @Override
    public PurchaseFilterViewHolder createItemHolder(int type) {
        return new PurchaseFilterViewHolder();
    }

    @Override
    public Class getItemClass(int type) {
        return PurchaseFilterViewHolder.class;
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.content_filter_purchase;
    }

    @Override
    public void setupView(Context context, Object holderObject, View view) {
        super.setupView(context, holderObject, view);
    }

    @Override
    public void initHeader(Context context, Object holderObject, View view) {
        PurchaseFilterViewHolder holder = (PurchaseFilterViewHolder) holderObject;

        holder.priceIcon = (IconView) view.findViewById(R.id.content_filter_purchase_iconview_price);
        holder.passIcon = (IconView) view.findViewById(R.id.content_filter_purchase_iconview_pass);
        holder.purchaseIcon = (IconView) view.findViewById(R.id.content_filter_purchase_iconview_purchase);
        holder.pricePanel = (LinearLayout) view.findViewById(R.id.content_filter_purchase_linearlayout_price_panel);
        holder.passPanel = (LinearLayout) view.findViewById(R.id.content_filter_purchase_linearlayout_pass_panel);
        holder.iconImage = (LoadImageView) view.findViewById(R.id.content_filter_purchase_loadimageview_icon);
        holder.nameText = (ResizeTextView) view.findViewById(R.id.content_filter_purchase_resizetextview_name);
        holder.passText = (ResizeTextView) view.findViewById(R.id.content_filter_purchase_resizetextview_pass);
        holder.priceText = (ResizeTextView) view.findViewById(R.id.content_filter_purchase_resizetextview_price);
    }

    @Override
    public void initItem(Context context, Object holderObject, View view) {
        PurchaseFilterViewHolder holder = (PurchaseFilterViewHolder) holderObject;

        // Icon margins in scaled width units: 8 after the price and pass icons, 24 before the
        // check icon and 24 after the image.
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.priceIcon, 0, 0, 8, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.passIcon, 0, 0, 8, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.purchaseIcon, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.pricePanel, 0, 12, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.passPanel, 0, 10, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(holder.iconImage, 0, 0, 24, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.content_filter_purchase_roundedcornerlinearlayout_content_panel), 24);
    }

    @Override
    public void initFooter(Context context, Object holderObject, View view) {
        PurchaseFilterViewHolder holder = (PurchaseFilterViewHolder) holderObject;


    }

    @Override
    public void bindItem(Context context, Object holderObject, View view, final int position) {
        final PurchaseFilterViewHolder holder = (PurchaseFilterViewHolder) holderObject;

        // A new handler is attached on each bind; it looks the item up again by position when
        // tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();

                FilterPurchaseFragment.FilterItem item = getItem(position);

                // The state is stored on the item, not the view, so it survives rebinding of
                // reused rows.
                item.setEnabled(!item.isEnabled());

                // Redraws all rows so the check icon set below shows the new state.
                notifyDataSetChanged();
            }
        });

        FilterPurchaseFragment.FilterItem item = this.getItem(position);

        // The value from getCount is passed as the resource to load, at 110x110 size units.
        holder.iconImage.loadResource(item.getCount()).sizeRes(110, 110).apply();
        holder.nameText.setText(item.getText());
        // The pass count is fixed at 1 and formatted with the default locale, unlike the
        // Locale.KOREA formatting used in the other adapters.
        holder.passText.setText(String.format(AndroidUtils.getString2(R.string.publish_filter_purchase_pass_description), 1));

        // The item's getUsable value serves as the drawable resource for the price icon.
        int iconRes = item.getUsable();

        // The icon is sized from the drawable's own dimensions. A failure is printed and
        // swallowed, and the rest of the row is still filled.
        try {
            holder.priceIcon.setDrawableResId(iconRes)
                    .setScaledSize(ImageManager.getResourceWidth(iconRes), ImageManager.getResourceHeight(iconRes))
                    .refresh();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The pass icon is the same drawable for every row, at 22x22.
        try {
            holder.passIcon.setDrawableResId(R.drawable.filter_purchase_pass_icon)
                    .setScaledSize(22, 22)
                    .refresh();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The check on or off drawable follows the item's enabled flag, at 63x63 scaled units.
        holder.purchaseIcon.setDrawableResId(item.isEnabled() ? R.drawable.filter_purchase_check_on : R.drawable.filter_purchase_check_off).setScaledSize(63, 63).refresh();
        // The price is shown as plain String.valueOf text, with no currency format or grouping.
        holder.priceText.setText(String.valueOf(item.getPrice()));
    }

    public static class PurchaseFilterViewHolder {
        public IconView priceIcon;
        public IconView passIcon;
        public IconView purchaseIcon;
        public LinearLayout pricePanel;
        public LinearLayout passPanel;
        public LoadImageView iconImage;
        public ResizeTextView nameText;
        public ResizeTextView passText;
        public ResizeTextView priceText;
    }
}
