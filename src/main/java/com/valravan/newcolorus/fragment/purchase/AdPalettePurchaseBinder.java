/*
 * Shows a palette purchase panel as a tutorial step, where the palette opens for free. Most
 * PurchaseFragment hooks cast the Object data to Palette and pass it to a protected helper. The
 * money panel becomes a coach mark: the purchase button stops taking clicks, and one second later
 * a CoachMarkDialog highlights it. When the dialog completes, the listener given to setListener is
 * told. Title and cost colours follow the palette's money type, the ad colour is fixed, and the
 * preview frame gets a pie view of the palette's works.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.CoachMarkInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.widget.coachmark.CoachMarkDialog;
import com.valravan.newcolorus.widget.purchase.PalettePieView;

import java.util.HashMap;

public class AdPalettePurchaseBinder extends PurchaseFragment<Object>
{
	/**
	 * Callback for the end of the tutorial coach mark, fired from the dialog's completion listener
	 * in showTutorialCoachMark.
	 */
	public interface AdPurchaseListener
	{
		void onTutorialDismissed();
	}

	/**
	 * Stays null until setListener is called; the completion callback checks for null, so leaving
	 * it unset just skips the notification.
	 */
	private AdPurchaseListener tutorialListener = null;

	@Override
	protected int getTitleColor(Object data)
	{
		// The data handed to these hooks must be a Palette; any other type fails the cast with
		// ClassCastException.
		return getCostColorValue((Palette) data);
	}

	@Override
	protected int getAdAmount(Object data)
	{
		return getAdColorValue((Palette) data);
	}

	@Override
	protected int getMoneyAmount(Object data)
	{
		return getHeartOrJewelColor((Palette) data);
	}

	@Override
	protected void bindRecommendPanel(FrameLayout previewFrame, Object data)
	{
		setImage(previewFrame, (Palette) data);
	}

	@Override
	protected void bindImagePanel(RelativeLayout previewFrame, Object data)
	{
		addAdView(previewFrame, (Palette) data);
	}

	@Override
	protected void bindTitle(ResizeTextView titleView, Object data)
	{
		setTitle(titleView, (Palette) data);
	}

	@Override
	protected void bindDescription(LoadImageView previewView, ResizeTextView finishedWorksCountView, LinearLayout infoView, ResizeTextView sizeView, Object data)
	{
		setPreview(previewView, finishedWorksCountView, infoView, sizeView, (Palette) data);
	}

	@Override
	protected void bindMoneyPanel(RoundedCornerFrameLayout purchaseBtn, IconView costIcon, ResizeTextView costText, FrameLayout bestLabel, ResizeTextView adText, Object data)
	{
		showTutorialCoachMark(purchaseBtn, costIcon, costText, bestLabel, adText, (Palette) data);
	}

	@Override
	protected void bindAdPanel(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, Object data)
	{
		hideCost(costIconBG, costIcon, costView, (Palette) data);
	}

	@Override
	protected void bindSubTitle(StrokeTextView richDescView, Object data)
	{
		hideSubtitle(richDescView, (Palette) data);
	}

	@Override
	protected void applyResponse(Object data, HashMap<String, Object> extra)
	{
		savePurchase((Palette) data, extra);
	}

	@Override
	protected boolean updateDecrease(IconView discountIcon, ResizeTextView discountText, Object data)
	{
		return canPurchase(discountIcon, discountText, (Palette) data);
	}

	@Override
	protected void bindCloseIcon(IconView closeIcon)
	{

	}

	@Override
	protected void onEntranceFinished()
	{

	}

	public void setListener(AdPurchaseListener listener)
	{
		tutorialListener = listener;
	}

	protected void addAdView(RelativeLayout previewFrame, Palette paletteData)
	{
		// The pie view is built from the palette's works list and added to the frame before it is
		// sized to 310 by 310 units scaled by screen height.
		PalettePieView workResult = new PalettePieView(getContext());
		workResult.setPalettes(paletteData.getWorks());
		previewFrame.addView(workResult);
		ScreenScaler.getInstance().setViewSizeScaledHeight(workResult, 310, 310);
	}

	protected void setImage(FrameLayout previewImageFrame, Palette data)
	{

	}

	protected void setPreview(LoadImageView previewView, ResizeTextView finishedWorksCountView, LinearLayout infoView, ResizeTextView sizeView, Palette paletteData)
	{

	}

	protected void setTitle(ResizeTextView titleView, Palette paletteData)
	{
		titleView.setText(R.string.purchase_paint_title);
	}

	protected void hideSubtitle(StrokeTextView richDescView, Palette paletteData)
	{
		// GONE rather than INVISIBLE, so the subtitle takes no layout space.
		richDescView.setVisibility(View.GONE);
	}

	protected void hideCost(RoundedCornerFrameLayout costIconBG, IconView costIcon, ResizeTextView costView, Palette paletteData)
	{
		// Only the cost badge background is hidden; the icon and text passed in are not touched
		// here.
		costIconBG.setVisibility(View.GONE);
	}

	protected void savePurchase(Palette paletteData, HashMap<String, Object> extra)
	{

	}

	protected boolean canPurchase(IconView discountIcon, ResizeTextView discountText, Palette paletteData)
	{
		boolean canPurchase = false;
		return canPurchase;
	}

	protected void showTutorialCoachMark(RoundedCornerFrameLayout purchaseBtn, IconView costIcon, ResizeTextView costText, FrameLayout bestLabel, ResizeTextView adText,
			Palette paletteData)
	{
		// Clearing the click listener means a tap on the button starts no purchase while the
		// tutorial runs; the label is changed to the free-open text instead.
		purchaseBtn.setOnClickListener(null);
		costIcon.setVisibility(View.GONE);
		costText.setText(getString(R.string.tutorial_palette_free_open));

		// The button's on-screen bounds are read now, before the delay, and the delayed runnable
		// highlights that same Rect.
		final Rect rect = new Rect();
		purchaseBtn.getGlobalVisibleRect(rect);
		// The dialog is posted 1000 ms later on the button's own message queue.
		purchaseBtn.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				CoachMarkDialog dialog = new CoachMarkDialog();
				// Highlights the captured bounds as a rounded rectangle with a corner radius of 10
				// scaled by height, and shows no hand pointer.
				dialog.showRoundRect(CoachMarkInfo.CoachMarkHand.NONE, rect, ScreenScaler.getInstance().scaleHeight(10), true);
				dialog.setCompletionListener(new CoachMarkDialog.CompletionListener()
				{
					@Override
					public void onCompleted()
					{
						if (ObjectUtils.isNull(tutorialListener) == false)
						{
							tutorialListener.onTutorialDismissed();
						}
					}
				});
				// Shown through the child fragment manager, so it is tied to this fragment, under
				// the tag "tutorial_palette_purchase".
				dialog.show(getChildFragmentManager(), "tutorial_palette_purchase");
			}
		}, 1000);
	}

	protected int getAdColorValue(Palette paletteData)
	{
		// The ad colour is the same for every palette; the argument is not read.
		return ContextCompat.getColor(getContext(), R.color.ad_n);
	}

	protected int getHeartOrJewelColor(Palette paletteData)
	{
		// HEART gets the heart colour; any other value, null included, falls through to the jewel
		// colour.
		if (paletteData.getMoneyType() == MoneyInfo.MoneyType.HEART)
		{
			return ContextCompat.getColor(getContext(), R.color.heart_palette_n);
		}
		return ContextCompat.getColor(getContext(), R.color.jewel_palette_n);
	}

	protected int getCostColorValue(Palette paletteData)
	{
		// Same mapping as getHeartOrJewelColor; this one feeds the title colour, so HEART palettes
		// get a heart-tinted title and all others a jewel-tinted one.
		if (paletteData.getMoneyType() == MoneyInfo.MoneyType.HEART)
		{
			return ContextCompat.getColor(getContext(), R.color.heart_palette_n);
		}
		else
		{
			return ContextCompat.getColor(getContext(), R.color.jewel_palette_n);
		}
	}
}
