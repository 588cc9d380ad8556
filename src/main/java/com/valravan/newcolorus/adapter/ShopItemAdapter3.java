/*
 * Binds PackageProduct items into the shop rows of the ShopItemAdapter base. Each row gets the
 * shared background, an icon looked up by resource name, a title and detail text from string
 * resource ids, and the store price. The holder is then passed to hideMoney and the bonus icon is
 * hidden. A tap plays the tap sound, runs the click animation from displayOptions, and reports the
 * item to the listener only after the animation ends.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class ShopItemAdapter3 extends ShopItemAdapter<PackageProduct> {

    public ShopItemAdapter3(ArrayList<PackageProduct> list) {
        super(list);
    }

    @Override
    public void bindItem(final Context context, Object object, View view, final int position) {
        final ShopItemViewHolder viewHolder = (ShopItemViewHolder) object;
        final PackageProduct cashShop = getItem(position);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();
                // When displayOptions is null a tap only plays the sound, and the listener is
                // never called.
                if (!ObjectUtils.isNull(displayOptions)) {
                    displayOptions.animateClick(v, new ScaleTouchListener.AnimationListener() {
                        @Override
                        public void onEnd(View view) {
                            if (listener != null) {
                                // The item is read again by position when the animation ends, not
                                // taken from the value captured at bind time.
                                listener.onItemClick(getItem(position), position);
                            }
                        }
                    });
                }
            }
        });

        AppLog.debug("packageShop adapter cashShop.getProductType() : " + cashShop.getProductType());

        viewHolder.bgImage.loadResource(R.drawable.shop_item_bg).sizeRes(607, 204).apply();

        cashShop.getCash();

        // The icon resource is looked up by name on every bind and scaled to 152x152.
        viewHolder.icon.setDrawableResId(AndroidUtils.getResourceIdByName(cashShop.getImageResName())).setScaledSize(152, 152).refresh();
        viewHolder.nameText.setText(AndroidUtils.getString2(cashShop.getTitleResId()));

        String itemName = AndroidUtils.getString2(cashShop.getDetailResId());
        viewHolder.descriptionText.setTextColor(AndroidUtils.getColor(R.color.shop_item_description_text));
        viewHolder.descriptionText.setText(itemName);

        // The price text is set before the holder goes to hideMoney.
        viewHolder.moneyText.setText(cashShop.getStorePrice());
        hideMoney(viewHolder);

        // The bonus icon is hidden for every package row, whatever the product.
        viewHolder.bonusIcon.setVisibility(View.GONE);
    }
}
