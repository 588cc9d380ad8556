/*
 * Renders a money product in the shared purchase screen. Every PurchaseFragment hook casts its
 * Object item to MoneyProduct and forwards it to a typed helper, so an item of any other type
 * throws ClassCastException. Products of type JEWEL differ from all others in three places: the
 * cost panel, the decrease display and the analytics category. GOLD products also get an exchange
 * log. The title color and the money panel color both come from MoneyInfo by money type, while the
 * ad panel uses one fixed color, and several hooks bind nothing.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager.AvocadoLogManagerMoneyType;
import com.valravan.newcolorus.widget.TitanOneTextView;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;
import java.util.Locale;

public class CashItemRenderer extends PurchaseFragment<Object>
{
	@Override
	protected int getTitleColor(Object item)
	{
		return getMoneyTextColor((MoneyProduct) item);
	}

	@Override
	protected void bindRecommendPanel(FrameLayout recommend, Object item)
	{
		bindEmptyFrame(recommend, (MoneyProduct) item);
	}


	@Override
	protected void bindImagePanel(RelativeLayout imageview, Object item)
	{
		addPriceViews(imageview, (MoneyProduct) item);
	}

	@Override
	protected void bindTitle(ResizeTextView titleview, Object item)
	{
		setMoneyTitle(titleview, (MoneyProduct) item);
	}

	@Override
	protected void bindDescription(LoadImageView costicon, ResizeTextView description, LinearLayout subscription_layout, ResizeTextView subscription, Object item)
	{
		setItemDescription(costicon, description, subscription_layout, subscription, (MoneyProduct) item);
	}

	@Override
	protected void bindSubTitle(StrokeTextView titleview, Object item)
	{
		setPriceText(titleview, (MoneyProduct) item);
	}

	@Override
	protected void bindMoneyPanel(RoundedCornerFrameLayout money_panel, IconView costicon, ResizeTextView costcount, FrameLayout moneybutton_layout, ResizeTextView moneydescription, Object item)
	{
		setCostText(money_panel, costicon, costcount, moneybutton_layout, moneydescription, (MoneyProduct) item);
	}

	@Override
	protected void bindAdPanel(RoundedCornerFrameLayout ad_panel, IconView costicon, ResizeTextView costcount, Object item)
	{
		setCostHidden(ad_panel, costicon, costcount, (MoneyProduct) item);
	}

	@Override
	protected void applyResponse(Object item, HashMap<String, Object> receive)
	{
		sendPurchaseLog((MoneyProduct) item, receive);
	}

	@Override
	protected boolean updateDecrease(IconView costIcon, ResizeTextView costText, Object item)
	{
		return setCostIcon(costIcon, costText, (MoneyProduct) item);
	}

	@Override
	protected int getMoneyAmount(Object item)
	{
		// Despite the hook's name, this returns a color: the money panel background that MoneyInfo
		// gives for the product's money type.
		return getMoneyBgColor((MoneyProduct) item);
	}

	@Override
	protected int getAdAmount(Object item)
	{
		// Every money product gets the same ad panel color, whatever its type.
		return getPriceBgColor((MoneyProduct) item);
	}

	protected void bindEmptyFrame(FrameLayout recommend, MoneyProduct item)
	{

	}

	/**
	 * Builds the picture area in code: a bordered circle image with the tier amount drawn as
	 * outlined text near its top.
	 */
	protected void addPriceViews(RelativeLayout imageview, MoneyProduct item)
	{
		CirclePurchaseImageView circle_img = new CirclePurchaseImageView(getContext());
		// The image comes from the resource id in getBonusAmount. It has a 310x310 size and a
		// border whose width is 15 units scaled to screen height.
		circle_img.withResource(item.getBonusAmount()).setColorAndWidth(
				AndroidUtils.getColor(R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310, 310).apply();
		imageview.addView(circle_img);

		TitanOneTextView amount = new TitanOneTextView(getContext());
		amount.setTextColor(ContextCompat.getColor(getContext(), R.color.purchase_amount ));
		amount.setTextSize(40);
		// Locale.KOREA fixes how the tier number is formatted into amount_format, whatever the
		// device locale.
		amount.setText(String.format(Locale.KOREA, getString(R.string.amount_format), item.getTier()));
		amount.setOutline(MoneyInfo.getOutlineColor(item.getMoneyType()), ScreenScaler.getInstance().scaleHeight(3));
		imageview.addView(amount);

		// The params are set after addView and still apply. The text is centered horizontally with
		// a top margin of 60 units scaled by screen width.
		RelativeLayout.LayoutParams amount_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		amount_layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		amount.setLayoutParams(amount_layout);
		ScreenScaler.getInstance().setViewMarginScaledWidth(amount, 0, 60, 0, 0);
	}

	@Override
	protected void bindCloseIcon(IconView close)
	{

	}


	protected void setMoneyTitle(ResizeTextView titleview, MoneyProduct item)
	{
		titleview.setText(R.string.purchase_money_title);
	}

	protected void setPriceText(StrokeTextView titleview, MoneyProduct item)
	{
		try
		{
			// getCount supplies a string resource id, not a number, and the name and base price
			// are formatted into it. If the resource is missing, the trace is printed and the
			// title keeps its previous text.
			String title = String.format(Locale.KOREA, getString(item.getCount()), MoneyInfo.getName(item.getMoneyType()), item.getBasePrice());
			titleview.setText(title);
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}

	protected void setItemDescription(LoadImageView costicon, ResizeTextView description, LinearLayout subscription_layout, ResizeTextView subscription, MoneyProduct item)
	{
		try
		{
			// The bonus is looked up by tier. When it is 0 or less the description is only the
			// getBonusCount string. When it is, for example, 20, a second line is appended with 20
			// formatted into the bonus string.
			int of = item.getBonus(item.getTier());
			String text = getString(item.getBonusCount());
			text += (of > 0) ? "\n" + String.format(AndroidUtils.getString2(R.string.shop_money_description_bonus), of) : "";
			description.setText(text);
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}

		// The subscription row is shown for every money product, and both language branches set
		// the text from purchase_withdrawal_subscription.
		subscription_layout.setVisibility(View.VISIBLE);
		if ("ko".equals(DeviceInfo.getLanguageCode()))
		{
			subscription.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
		}
		else
		{
			subscription.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
		}
	}

	protected void setCostText(RoundedCornerFrameLayout panel, IconView costicon, ResizeTextView costcount, FrameLayout money_button_layout, ResizeTextView moneydescription, MoneyProduct item)
	{

		// Jewel products hide the icon and show the product description. All other types show a
		// jewel icon and the getSortOrder number, which ties this panel to the decrease display in
		// setCostIcon.
		if (item.getMoneyType() == MoneyType.JEWEL)
		{
			costicon.setVisibility(View.GONE);
			costcount.setText(item.getDescription());
		}
		else
		{
			costicon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
			costicon.setVisibility(View.VISIBLE);
			// The jewel plural name and the getSortOrder value are formatted into
			// purchase_shop_money under a Korean locale.
			String money_text = String.format(Locale.KOREA, getString(R.string.purchase_shop_money), MoneyInfo.getMultipleName(MoneyType.JEWEL), item.getSortOrder());
			costcount.setText(money_text);
		}
	}

	protected void setCostHidden(RoundedCornerFrameLayout ad_panel, IconView costicon, ResizeTextView costcount, MoneyProduct item)
	{

	}


	/**
	 * Returns false for jewel products and writes nothing. For all other types it shows the jewel
	 * icon and returns true.
	 */
	protected boolean setCostIcon(IconView costicon, ResizeTextView costcount, MoneyProduct item)
	{
		if (item.getMoneyType() == MoneyType.JEWEL)
		{
			return false;
		}
		else
		{
			costicon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();

			// The getSortOrder value is shown negated as text. A value of 50 displays as "-50".
			costcount.setText("-" + String.valueOf(item.getSortOrder()));
			return true;
		}
	}


	// Tracks the purchase in analytics; gold bought with jewels is also logged as a money exchange.
	protected void sendPurchaseLog(MoneyProduct item, HashMap<String, Object> receive)
	{
		// No event is sent at all when the base class reports no item sequence.
		int seq = getItemSeq();
		if (!ObjectUtils.isNoneId(seq))
		{
			// The category splits on money type. JEWEL goes to CASH_ITEM and every other type goes
			// to NON_CASH_ITEM, both with the same sequence number.
			if (item.getMoneyType() == MoneyType.JEWEL)
			{
				GA.trackEventArgs(GA.GACategory.CASH_ITEM, GA.GAAction.PURCHASE_PRODUCT_SEQ, seq);
			}
			else
			{
				GA.trackEventArgs(GA.GACategory.NON_CASH_ITEM, GA.GAAction.PURCHASE_PRODUCT_SEQ, seq);

				if (item.getMoneyType() == MoneyType.GOLD)
				{
					// The pair logged is the getSortOrder value in jewels against getBasePrice in
					// gold. logEntry is a field this class does not set.
					AvocadoLogManager.logMoneyPair( AvocadoLogManagerMoneyType.JEWEL, item.getSortOrder(), AvocadoLogManagerMoneyType.GOLD, item.getBasePrice(), logEntry);
				}
			}
		}

	}

	protected int getPriceBgColor(MoneyProduct item)
	{
		return ContextCompat.getColor(getContext(), R.color.ad_n);
	}

	protected int getMoneyBgColor(MoneyProduct item)
	{
		return MoneyInfo.getColor(item.getMoneyType());
	}

	protected int getMoneyTextColor(MoneyProduct item)
	{
		return MoneyInfo.getColor(item.getMoneyType());
	}

	@Override
	protected void onEntranceFinished()
	{

	}
}
