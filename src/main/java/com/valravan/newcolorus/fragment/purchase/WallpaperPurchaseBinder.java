/*
 * Shows a wallpaper purchase panel for a CanvasSet with two offers. The set button works only when
 * every item is valid, and the single button works when at least one is. A click puts
 * "wallpaper_type" (0 set, 1 single) into the extras and calls requestPurchase. applyResponse then
 * stores "set_type" in setType, which later chooses the logged price, the deduction text and where
 * the falling decrease panel starts. Prices and the money type come from SystemInfo static fields,
 * and a crop result hides the loading dialog.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.HashMap;
import java.util.Locale;

public class WallpaperPurchaseBinder extends PurchaseFragment<Object>
{
	/**
	 * Set from "set_type" in logPurchase, with 1 meaning the single offer; until a response
	 * arrives it is 0 and every reader treats that as the set offer.
	 */
	private int setType = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 203: crop image request, 204: crop error result
		if (requestCode == 203)
		{
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			// Only a success or the crop error code 204 hides the loading dialog; any other result
			// code for request 203 leaves it up.
			if (resultCode == Activity.RESULT_OK)
			{
				result.getUri();
				LoadingDialog.hideLoading();
			}
			else if (resultCode == 204)
			{
				LoadingDialog.hideLoading();
				result.getError();
			}
		}
	}

	@Override
	protected void playDecreaseAnimation()
	{
		// Stats is set to WORKING before any view is touched, so a second call made while the
		// animation runs returns at once.
		if (isWorking() == true)
		{
			return;
		}
		stats = ViewStats.Stats.WORKING;

		final Rect rect = new Rect();
		int adaptTop = ScreenScaler.getInstance().scaleHeight(100);
		int decreaseY = 0;
		// The panel is centred vertically on the frame that was bought through: the ad frame for
		// the single offer, the money frame otherwise. For example, top 800, frame height 200 and
		// panel height 80 give 800 + (200 - 80) / 2 = 860.
		if (setType == 1)
		{
			adFrame.getGlobalVisibleRect(rect);
			decreaseY = rect.top + (adFrame.getHeight() - decreasePanel.getHeight()) / 2;
		}
		else
		{
			moneyFrame.getGlobalVisibleRect(rect);
			decreaseY = rect.top + (moneyFrame.getHeight() - decreasePanel.getHeight()) / 2;
		}

		int adaptDist = ScreenScaler.getInstance().scaleHeight(50);
		// The panel starts 100 scaled units above its target and is fully opaque, so the animation
		// below drops it onto the frame while fading it out.
		com.nineoldandroids.view.ViewHelper.setTranslationY(decreasePanel, decreaseY - adaptTop);
		com.nineoldandroids.view.ViewHelper.setAlpha(decreasePanel, 1.0f);
		decreasePanel.setVisibility(View.VISIBLE);

		// With one value given, each animator runs from the property's current value, which is the
		// start position and alpha set just above.
		com.nineoldandroids.animation.ObjectAnimator gravity = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "translationY", new float[] { decreaseY });
		gravity.setInterpolator(new LinearInterpolator());

		com.nineoldandroids.animation.ObjectAnimator fade = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "alpha", new float[] { 0 });

		fade.setInterpolator(new LinearInterpolator());

		// CycleInterpolator(1.5) swings translationX out to plus or minus 50 scaled units one and
		// a half times, giving a shake while it falls.
		com.nineoldandroids.animation.ObjectAnimator shake = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "translationX", new float[] { adaptDist });
		shake.setInterpolator(new CycleInterpolator(1.5f));

		com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
		// Drop, shake and fade run together for 1000 ms, and the base listener, if set, gets
		// onRewardReady only at the end.
		set.playTogether(gravity, shake, fade);
		set.addListener(new SimpleAnimatorListener()
		{
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
			{
				if (ObjectUtils.isNull(listener) == false)
				{
					listener.onRewardReady();
				}
			}
		});

		set.setDuration(1000).start();
	}

	@Override
	protected int getMoneyAmount(Object data)
	{
		return getDisabledColorFor((CanvasSet) data);
	}

	@Override
	protected int getTitleColor(Object data)
	{
		return getButtonColorFor((CanvasSet) data);
	}

	@Override
	protected int getAdAmount(Object data)
	{
		return getAdColorFor((CanvasSet) data);
	}

	@Override
	protected void bindRecommendPanel(FrameLayout previewFrame, Object data)
	{
		setImage(previewFrame, (CanvasSet) data);
	}

	@Override
	protected void bindImagePanel(RelativeLayout previewFrame, Object data)
	{
		addCountView(previewFrame, (CanvasSet) data);
	}

	@Override
	protected void bindTitle(ResizeTextView titleView, Object data)
	{
		setTitle(titleView, (CanvasSet) data);
	}

	@Override
	protected void bindDescription(LoadImageView previewView, ResizeTextView finishedWorksCountView, LinearLayout infoView, ResizeTextView sizeView, Object data)
	{
		setDescription(previewView, finishedWorksCountView, infoView, sizeView, (CanvasSet) data);
	}

	@Override
	protected void bindMoneyPanel(RoundedCornerFrameLayout purchaseBtn, IconView costIcon, ResizeTextView costText, FrameLayout bestLabel, ResizeTextView adText, Object data)
	{
		setSetButton(purchaseBtn, costIcon, costText, bestLabel, adText, (CanvasSet) data);
	}

	@Override
	protected void bindAdPanel(RoundedCornerFrameLayout saleBtn, IconView saleIcon, ResizeTextView saleText, Object data)
	{
		setSingleButton(saleBtn, saleIcon, saleText, (CanvasSet) data);
	}

	@Override
	protected void bindSubTitle(StrokeTextView richDescView, Object data)
	{
		setSubtitle(richDescView, (CanvasSet) data);
	}

	@Override
	protected void applyResponse(Object data, HashMap<String, Object> extra)
	{
		logPurchase((CanvasSet) data, extra);
	}

	@Override
	protected boolean updateDecrease(IconView discountIcon, ResizeTextView discountText, Object data)
	{
		return setDiscountPrice(discountIcon, discountText, (CanvasSet) data);
	}

	@Override
	protected void bindCloseIcon(IconView closeIcon)
	{

	}

	@Override
	protected void onEntranceFinished()
	{

	}

	protected void addCountView(RelativeLayout previewFrame, CanvasSet data)
	{
		CirclePurchaseImageView working = new CirclePurchaseImageView(getContext());
		// A round 310 by 310 wallpaper icon with a ring 15 scaled units wide in the purchase
		// background colour.
		working.withResource(R.drawable.purchase_wallpaper_title_icon).setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310, 310)
				.apply();
		previewFrame.addView(working);

		ResizeTextView workCount = new ResizeTextView(getContext());
		workCount.setTextColor(ContextCompat.getColor(getContext(), R.color.purchase_count));
		workCount.setTextSize(80);
		workCount.setTextScaleX(0.9f);
		// Shows valid items over total; for example, 3 valid out of 5 gives "3/5", centred over
		// the icon.
		workCount.setText(data.countValidItems() + "/" + data.getItemCount());
		workCount.setBold();
		workCount.setShadowLayer(ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(2),
				ContextCompat.getColor(getContext(), R.color.shadow));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewFrame.addView(workCount, lp);
	}

	protected void setImage(FrameLayout previewImageFrame, CanvasSet canvasData)
	{

	}

	protected void setTitle(ResizeTextView titleView, CanvasSet canvasData)
	{
		titleView.setText(R.string.purchase_wallpaper_title);
	}

	protected void setSubtitle(StrokeTextView richDescView, CanvasSet canvasData)
	{
		richDescView.setText(R.string.purchase_wallpaper_sub_title);
	}

	protected void setDescription(LoadImageView previewView, ResizeTextView finishedWorksCountView, LinearLayout infoView, ResizeTextView sizeView, CanvasSet canvasData)
	{
		finishedWorksCountView.setText(R.string.purchase_wallpaper_description);
	}

	protected void setSingleButton(RoundedCornerFrameLayout saleBtn, IconView saleIcon, ResizeTextView saleText, CanvasSet canvasData)
	{
		saleBtn.setVisibility(View.VISIBLE);
		saleIcon.setVisibility(View.VISIBLE);
		// The single offer is clickable once at least one item is valid; with none, the listener
		// is cleared, and getAdColorFor shows the disabled colour.
		if (canvasData.countValidItems() > 0)
		{
			saleBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					putExtra("wallpaper_type", 1);
					requestPurchase();
				}
			});
		}
		else
		{
			saleBtn.setOnClickListener(null);
		}

		MoneyInfo.MoneyType defaultType = SystemInfo.defaultMoneyType;
		int priceResId = MoneyInfo.getPurchaseIconResId(defaultType);
		saleIcon.setDrawableResId(priceResId).setScaledSize(ImageManager.getResourceWidth(priceResId), ImageManager.getResourceHeight(priceResId)).refresh();
		ScreenScaler.getInstance().setViewMarginScaledWidth(saleIcon, 24, 0, 0, 0);
		// Fills the wallpaper_start format with the single price, the money type's plural name and
		// a count of 1.
		saleText.setText(String.format(Locale.KOREA, getString(R.string.wallpaper_start), new Object[] { SystemInfo.backgroundSgPrice, MoneyInfo.getMultipleName(defaultType), 1 }));
	}

	protected void setSetButton(RoundedCornerFrameLayout purchaseBtn, IconView costIcon, ResizeTextView costText, FrameLayout bestLabel, ResizeTextView adText, CanvasSet canvasData)
	{
		// The set offer is clickable only when every item is valid, the same condition
		// getDisabledColorFor uses for its colour.
		if (canvasData.countValidItems() < canvasData.getItemCount())
		{
			purchaseBtn.setOnClickListener(null);
		}
		else
		{
			purchaseBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					putExtra("wallpaper_type", 0);
					requestPurchase();
				}
			});
		}
		MoneyInfo.MoneyType defaultType = SystemInfo.defaultMoneyType;
		int priceResId = MoneyInfo.getPurchaseIconResId(defaultType);
		costIcon.setDrawableResId(priceResId).setScaledSize(ImageManager.getResourceWidth(priceResId), ImageManager.getResourceHeight(priceResId)).refresh();
		// Same format as the single button, with the set price and a count of 5.
		costText.setText(String.format(Locale.KOREA, getString(R.string.wallpaper_start), new Object[] { SystemInfo.backgroundPrice, MoneyInfo.getMultipleName(defaultType), 5 }));
	}

	protected void logPurchase(CanvasSet canvasData, HashMap<String, Object> extra)
	{
		// "set_type" must be present as an Integer; a missing key unboxes null and throws.
		setType = (Integer) extra.get("set_type");
		AvocadoLogManager.AvocadoLogManagerMoneyType moneyType = null;
		// GOLD, HEART and JEWEL map to the log's money types; any other constant leaves moneyType
		// null for logMoneyUse.
		switch (SystemInfo.defaultMoneyType)
		{
		case GOLD:
			moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.GOLD;
			break;
		case HEART:
			moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.HEART;
			break;
		case JEWEL:
			moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL;
			break;
		}
		// setType 1 logs the single price and any other value logs the set price, matching the
		// text in setDiscountPrice.
		int price = setType == 1 ? SystemInfo.backgroundSgPrice : SystemInfo.backgroundPrice;
		AvocadoLogManager.logMoneyUse(moneyType, price, AvocadoLogManager.AvocadoLogManagerMoneyType.WALLPAPER, 1, logEntry);
	}

	protected boolean setDiscountPrice(IconView discountIcon, ResizeTextView discountText, CanvasSet canvasData)
	{
		MoneyInfo.MoneyType defaultType = SystemInfo.defaultMoneyType;
		int priceResId = MoneyInfo.getPurchaseIconResId(defaultType);
		discountIcon.setDrawableResId(priceResId).setScaledSize(ImageManager.getResourceWidth(priceResId), ImageManager.getResourceHeight(priceResId)).refresh();
		// Returns true in both branches; only the amount shown differs with setType.
		if (setType == 1)
		{
			discountText.setText("-" + SystemInfo.backgroundSgPrice);
		}
		else
		{
			discountText.setText("-" + SystemInfo.backgroundPrice);
		}

		boolean canPurchase = true;
		return canPurchase;
	}

	protected int getAdColorFor(CanvasSet canvasData)
	{
		AppLog.debug("getAdColor : " + canvasData.countValidItems());
		// The single button's colour follows its clickability: the single colour when any item is
		// valid, the disabled ad colour otherwise.
		if (canvasData.countValidItems() > 0)
		{
			return ContextCompat.getColor(getContext(), R.color.wallpaper_single);
		}
		return ContextCompat.getColor(getContext(), R.color.ad_disable);
	}

	protected int getDisabledColorFor(CanvasSet canvasData)
	{
		if (canvasData.countValidItems() < canvasData.getItemCount())
		{
			return ContextCompat.getColor(getContext(), R.color.wallpaper_disable);
		}
		else
		{
			return ContextCompat.getColor(getContext(), R.color.wallpaper_n);
		}
	}

	protected int getButtonColorFor(CanvasSet canvasData)
	{
		// The title colour is the same for every canvas set.
		return ContextCompat.getColor(getContext(), R.color.wallpaper_n);
	}
}
