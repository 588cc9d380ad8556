/*
 * Binds shop rows using the view holder and helpers from ShopItemAdapter. Each row gets a
 * background, an icon, a name and a price description, with an optional highlighted bonus. It also
 * gets a money label and a bonus badge. The price and bonus figures come from a MoneyProduct built
 * from the shop item. A tap plays the sound, then runs displayOptions' click animation, and
 * reports the item to the listener only when that animation ends.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.Locale;

public class ShopItemAdapter2<T extends ShopItem> extends ShopItemAdapter<T>
{

	public ShopItemAdapter2(ArrayList<T> items) {
		super(items);
	}

	@Override
	public void bindItem(Context context, Object holder, View view, final int position)
	{
		final ShopItemViewHolder viewHolder = ((ShopItemViewHolder) holder);

		final ShopItem i = getItem(position);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SoundManager.getInstance().playButtonTap();

                // Without displayOptions, a tap plays the sound but never reaches the listener.
                if(ObjectUtils.isNull(displayOptions)) return;

                displayOptions.animateClick(v, new ScaleTouchListener.AnimationListener()
                {
                    @Override
                    public void onEnd(View v)
                    {
                        // Called from onEnd, so the callback fires only after the scale animation
                        // finishes.
                        if(listener != null) listener.onItemClick(getItem(position), position);
                    }
                });
            }
        });

        viewHolder.bgImage
                .loadResource(R.drawable.shop_item_bg)
                .sizeRes(607, 204).apply();

        i.getCash();

		viewHolder.icon
                .setDrawableResId(i.getUnlockPrice())
                .setScaledSize(152, 152).refresh();

		// The name, price and bonus below all come from this product rather than directly from the
		// shop item.
		MoneyProduct item = MoneyProduct.fromShopItem(i);
		// The string resource chosen by the product's count is formatted with the money type's
		// name.
		viewHolder.nameText.setText(String.format(AndroidUtils.getString(item.getCount()), MoneyInfo
				.getName(item.getMoneyType())));

        final int price = item.getBasePrice();
		item.getBasePrice();

		// Builds "<money name> <formatted price>". The bonus branch searches for this same prefix
		// again to highlight it.
		String format = MoneyInfo.getName(item.getMoneyType()) + " " + String.format(Locale.KOREA, AndroidUtils
				.getString(R.string.price_format), price);

		// A positive bonus appends the bonus text. The leading price part is then painted in the
		// description colour and the rest of the text in the bonus colour.
		int bonus = item.getBonus(price);
		String additional;
		if(bonus > 0) {
			additional = String.format(Locale.KOREA, AndroidUtils.getString(R.string.shop_item_description_bonus),
					bonus);

			format += " " + additional;
			try
			{
				// The pattern is rebuilt from the same pieces as the start of format, so it
				// matches the price prefix exactly.
				Spannable span = TextUtil.highlightPattern(format, MoneyInfo.getName(item.getMoneyType()) + " "
						+ String.format(Locale.KOREA, AndroidUtils.getString(R.string.price_format), price),
						AndroidUtils.getColor(R.color.shop_item_description_text));

				viewHolder.descriptionText.setTextColor(AndroidUtils.getColor(R.color
						.shop_item_description_bonus_text));
				viewHolder.descriptionText.setText(span);
			}

			catch (Throwable e)
			{
				// If highlighting throws, the full text, bonus included, is shown unstyled in the
				// normal description colour.
				viewHolder.descriptionText.setTextColor(AndroidUtils.getColor(R.color.shop_item_description_text));
				viewHolder.descriptionText.setText(format);

				e.printStackTrace();
			}
		}

		else
		{
			viewHolder.descriptionText.setTextColor(AndroidUtils.getColor(R.color.shop_item_description_text));
			viewHolder.descriptionText.setText(format);
		}

        // Product types are compared to enum ordinals. JEWEL shows the store price with the money
        // icon hidden, and GOLD shows the cash amount with a jewel icon. Any other type leaves
        // moneyText as the recycled view had it.
        if(i.getProductType() == ItemInfo.Shop_Tap_Items.JEWEL.ordinal()) {
            viewHolder.moneyText.setText(i.getStorePrice());
            hideMoney(viewHolder);
        } else if(i.getProductType() == ItemInfo.Shop_Tap_Items.GOLD.ordinal()) {
            viewHolder.moneyText.setText(i.getCash() + "");
            showMoney(MoneyInfo.MoneyType.JEWEL, viewHolder);
        }

        // Only bonuses of exactly 20, 15, 10 or 5 get a badge. Any other value, such as 12 or 0,
        // hides it so a recycled row does not keep an old badge.
        if(bonus == 20) {
            viewHolder.bonusIcon
                    .setDrawableResId(R.drawable.purchase_popup_label_bonus_20)
                    .setScaledSize(139, 139).refresh();
            viewHolder.bonusIcon.setVisibility(View.VISIBLE);
        } else if(bonus == 15) {
            viewHolder.bonusIcon
                    .setDrawableResId(R.drawable.purchase_popup_label_bonus_15)
                    .setScaledSize(139, 139).refresh();
            viewHolder.bonusIcon.setVisibility(View.VISIBLE);
        } else if(bonus == 10) {
            viewHolder.bonusIcon
                    .setDrawableResId(R.drawable.purchase_popup_label_bonus_10)
                    .setScaledSize(139, 139).refresh();
            viewHolder.bonusIcon.setVisibility(View.VISIBLE);
        } else if(bonus == 5) {
            viewHolder.bonusIcon
                    .setDrawableResId(R.drawable.purchase_popup_label_bonus_5)
                    .setScaledSize(139, 139).refresh();
            viewHolder.bonusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bonusIcon.setVisibility(View.GONE);
        }
	}
}
