/*
 * Fills the recommend-purchase panel for a Palette and stores the outcome once it is bought. The
 * title is built from the palette's display title, and the message depends on its colour type.
 * There are two prices: a rental cost, shown only for COLOR palettes and taken from getMoneyType
 * and getBuyPrice, and a permanent cost, taken from getInfMoneyType and getInfBuyPrice. After a
 * purchase, the "buy_type" value in the extra map (0 rental, 1 permanent) picks which price is
 * shown as the deduction. It also decides how ownership is written to GameDatabase and tracked in
 * GA.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.palette.Palette.PaletteColorType;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import java.util.HashMap;
import java.util.Locale;

public class PalettePurchaseBinder extends RecommendPurchasePanel<Object>
{
	@Override
	protected void bindMessage(ResizeTextView contentView, Object data)
	{
		setRecommendContent(contentView, (Palette) data);
	}

	@Override
	protected void bindPermanentPanel(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, LinearLayout costWrap, FrameLayout bestSellerLabel,
			ResizeTextView bestSellerTitle, Object data)
	{
		setPurchaseCost(costIconBG, costIcon, costView, costWrap, bestSellerLabel, bestSellerTitle, (Palette) data);
	}

	@Override
	protected void bindRentalPanel(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, Object data)
	{
		setPaletteCost(costIconBG, costIcon, costView, (Palette) data);
	}

	@Override
	protected void recordPurchase(Object data, HashMap<String, Object> extra)
	{
		savePurchase((Palette) data, extra);
	}

	@Override
	protected boolean applyDecreaseMoney(IconView discountIcon, ResizeTextView discountText, Object data, HashMap<String, Object> extra)
	{
		boolean canPurchase;
		// Returns whether a deduction was shown, which is true only when the chosen price is
		// positive.
		canPurchase = setDiscountPrice(discountIcon, discountText, (Palette) data, extra);
		return canPurchase;
	}

	@Override
	protected void bindTitle(ResizeTextView titleView, Object data)
	{
		setRecommendTitle(titleView, (Palette) data);

	}

	protected void setRecommendTitle(ResizeTextView titleView, Palette paletteData)
	{
		// A fixed Locale.KOREA keeps number formatting in the title the same on every device
		// locale.
		titleView.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.recommend_purchase_title), new Object[] { paletteData.getDisplayTitle() }));
	}

	protected void setRecommendContent(ResizeTextView contentView, Palette paletteData)
	{
		PaletteColorType colorType = paletteData.getColorType();
		// With no colour type the content view keeps whatever text it already had.
		if (ObjectUtils.isNull(colorType) == false)
		{
			// IMAGE_PATTERN gets the pattern message; every other colour type gets the colour
			// message.
			if (colorType == PaletteColorType.IMAGE_PATTERN)
			{
				contentView.setText(AndroidUtils.getString2(R.string.recommend_purchase_pattern_content));
			}
			else
			{
				contentView.setText(AndroidUtils.getString2(R.string.recommend_purchase_color_content));
			}
		}
	}

	protected void setPaletteCost(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, Palette paletteData)
	{
		PaletteColorType colorType = paletteData.getColorType();
		// Only COLOR palettes offer a rental price. For the rest, the badge is hidden and its
		// margins are zeroed so it leaves no gap.
		if (ObjectUtils.isNull(colorType) == false && colorType == PaletteColorType.COLOR)
		{
			MoneyType type = paletteData.getMoneyType();
			if (ObjectUtils.isNull(type) == false)
			{
				// Heart icons are sized 62 by 61 and jewel icons 69 by 58; any other or null money
				// type leaves the icon as it was.
				if (type == MoneyType.HEART)
				{
					costIcon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
				}
				else if (type == MoneyType.JEWEL)
				{
					costIcon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
				}
			}
			// The rental badge shows getBuyPrice, unlike the permanent badge, which shows
			// getInfBuyPrice.
			costView.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.purchase_money_use_short), new Object[] { paletteData.getBuyPrice() }));

			costIconBG.setColors(AndroidUtils.getColor(R.color.heart_palette_n), ScreenScaler.getInstance().scaleHeight(10), true);
			// A right margin of 18 scaled-width units is added only while the rental badge is
			// visible; the else branch removes it.
			ScreenScaler.getInstance().setViewMarginScaledWidth(costIconBG, 0, 0, 18, 0);
			costIconBG.setVisibility(View.VISIBLE);
		}
		else
		{
			ScreenScaler.getInstance().setViewMarginDp(costIconBG, 0);
			costIconBG.setVisibility(View.GONE);
		}
	}

	protected void setPurchaseCost(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, LinearLayout costWrap, FrameLayout bestSellerLabel,
			ResizeTextView bestSellerTitle, Palette paletteData)
	{
		// The permanent cost uses the "Inf" money type and price, while the rental cost uses the
		// plain ones.
		MoneyType type = paletteData.getInfMoneyType();
		if (ObjectUtils.isNull(type) == false)
		{
			if (type == MoneyType.HEART)
			{
				costIcon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
			}
			else if (type == MoneyType.JEWEL)
			{
				costIcon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
			}
		}
		costView.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.purchase_money_use_short), new Object[] { paletteData.getInfBuyPrice() }));

		costIconBG.setColors(AndroidUtils.getColor(R.color.jewel_palette_n), ScreenScaler.getInstance().scaleHeight(10), true);

		PaletteColorType colorType = paletteData.getColorType();
		// Uses the same COLOR test as setPaletteCost. The cost wrap gets a left margin of 24 only
		// when the rental badge is also shown, and no margin otherwise.
		if (ObjectUtils.isNull(colorType) == false && colorType == PaletteColorType.COLOR)
		{
			ScreenScaler.getInstance().setViewMarginScaledWidth(costWrap, 24, 0, 0, 0);
		}
		else
		{
			ScreenScaler.getInstance().setViewMarginDp(costWrap, 0);
		}
	}

	protected void savePurchase(Palette paletteData, HashMap<String, Object> extra)
	{
		// "buy_type" must be present as an Integer; a missing key unboxes null and throws before
		// the palette is marked owned.
		int buyType = (Integer) extra.get("buy_type");
		String buyDate = (String) extra.get("buy_date");
		String expireDate = (String) extra.get("expired_date");

		// Marked owned before the try block, so the flag stays true even if tracking or the
		// database write below throws.
		paletteData.setOwned(true);
		try
		{
			// buy type 0: rental, 1: permanent
			if (buyType == 0)
			{
				// Rental keeps its buy and expiry dates on both the object and the database row.
				// Any buy type other than 0 or 1 only sets the owned flag.
				Object[] gaValue = { paletteData.getSeq() };
				GA.trackEventFull(GA.GACategory.COLOR, GA.GAAction.PURCHASE_PALETTE_SEQ, gaValue, GA.GALabel.RENTAL, null);
				paletteData.setBuyDate(buyDate);
				paletteData.setExpiredDate(expireDate);
				GameDatabase.getInstance().setPaletteBought(paletteData.getSeq(), buyDate, expireDate);
			}
			else if (buyType == 1)
			{
				Object[] gaValue = { paletteData.getSeq() };
				GA.trackEventFull(GA.GACategory.COLOR, GA.GAAction.PURCHASE_PALETTE_SEQ, gaValue, GA.GALabel.PERMANENT, null);
				// Permanent ownership clears both dates and stores the whole palette through
				// setPaletteHave instead of setPaletteBought.
				paletteData.setBuyDate((String) null);
				paletteData.setExpiredDate((String) null);
				GameDatabase.getInstance().setPaletteHave(paletteData);
			}
		}
		catch (Throwable e)
		{
			// Every Throwable from GA or the database is printed and swallowed, so the caller
			// never sees the failure, and the in-memory palette keeps whatever was already set.
			e.printStackTrace();
		}
	}

	protected boolean setDiscountPrice(IconView discountIcon, ResizeTextView discountText, Palette paletteData, HashMap<String, Object> extra)
	{
		// Same "buy_type" rule as savePurchase. For example, buy type 0 with a buy price of 300
		// picks the icon for getMoneyType and shows "-300", returning true.
		int buyType = (Integer) extra.get("buy_type");
		int iconResid = 0;
		int price = 0;
		if (buyType == 0)
		{
			iconResid = MoneyInfo.getPurchaseIconResId(paletteData.getMoneyType());
			price = paletteData.getBuyPrice();
		}
		else if (buyType == 1)
		{
			iconResid = MoneyInfo.getPurchaseIconResId(paletteData.getInfMoneyType());
			price = paletteData.getInfBuyPrice();
		}

		boolean canPurchase = false;
		// A price of 0 or less, or a buy type that is neither 0 nor 1 (price stays 0), returns
		// false and leaves both views untouched.
		if (price > 0)
		{
			canPurchase = true;

			try
			{
				// The icon is sized to the drawable's own width and height; a failure here is only
				// printed, so the text is still set and true is still returned.
				discountIcon.setDrawableResId(iconResid).setScaledSize(ImageManager.getResourceWidth(iconResid), ImageManager.getResourceHeight(iconResid)).refresh();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}

			discountText.setText("-" + price);
		}
		else
		{
			canPurchase = false;
		}
		return canPurchase;
	}
}
