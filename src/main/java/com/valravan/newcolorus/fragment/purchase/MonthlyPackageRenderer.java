/*
 * Renders a monthly package in the shared purchase screen and lets the user claim a daily reward
 * from it. Each PurchaseFragment hook casts the Object item to PackageProduct and forwards it to a
 * typed helper. Whether MyUser holds a non-null daily reward picks the layout. With one, the blank
 * panel gets an inflated reward panel and the item list shows two lines. Without one, the ad money
 * panel is made visible and the list shows three. Clicking an unclaimed reward panel posts a
 * server request, stores the returned reward in MyUser and disables the panel.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.dto.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.PackageInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.widget.PurchasedDialog;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyPackageRenderer extends PurchaseFragment<Object>
{
	/**
	 * These three fields are assigned only in buildMonthlyRewardPanel, and refreshRewardState
	 * reads them. That method is reached only through the click listener set there, so they are
	 * assigned first.
	 */
	private RoundedCornerLinearLayout rewardLayout;
	private ResizeTextView remainDayText;
	private ResizeTextView getButton;


	@Override
	protected int getTitleColor(Object item)
	{
		return getMonthlyCashColor((PackageProduct) item);
	}

	@Override
	protected void bindRecommendPanel(FrameLayout recommend, Object item)
	{
		bindEmptyFrame(recommend, (PackageProduct) item);
	}

	@Override
	protected void bindBlankPanel(LinearLayout blank, Object item)
	{
		bindRewardSection(blank, (PackageProduct) item);
	}

	@Override
	protected void bindImagePanel(RelativeLayout imageview, Object item)
	{
		addPackageImage(imageview, (PackageProduct) item);
	}

	@Override
	protected void bindTitle(ResizeTextView titleview, Object item)
	{
		setMonthlyTitle(titleview, (PackageProduct) item);
	}

	@Override
	protected void bindSubTitle(StrokeTextView titleview, Object item)
	{
		hidePrice(titleview, (PackageProduct) item);
	}

	@Override
	protected void bindDescription(LoadImageView costicon, ResizeTextView description, LinearLayout subscription_layout, ResizeTextView subscription, Object item)
	{
		setPackageDescription(costicon, description, subscription_layout, subscription, (PackageProduct) item);
	}

	@Override
	protected void bindMoneyPanel(RoundedCornerFrameLayout money_panel, IconView costicon, ResizeTextView costcount, FrameLayout moneybutton_layout, ResizeTextView moneydescription, Object item)
	{
		setCostNone(money_panel, costicon, costcount, moneybutton_layout, moneydescription, (PackageProduct) item);
	}

	@Override
	protected void bindAdPanel(RoundedCornerFrameLayout ad_panel, IconView costicon, ResizeTextView costcount, Object item)
	{
		setCostHidden(ad_panel, costicon, costcount, (PackageProduct) item);
	}

	@Override
	protected void applyResponse(Object item, HashMap<String, Object> receive)
	{
		refreshMonthlyRewardPanel((PackageProduct) item, receive);
	}

	@Override
	protected boolean updateDecrease(IconView costIcon, ResizeTextView costText, Object item)
	{
		return setCostIconHidden(costIcon, costText, (PackageProduct) item);
	}


	@Override
	protected int getMoneyAmount(Object item)
	{
		// Returns a color, not an amount: the fixed monthly cash background for every package.
		return getMonthlyCashBgColor((PackageProduct) item);
	}

	@Override
	protected int getAdAmount(Object item)
	{
		return getMonthlyBgColor((PackageProduct) item);
	}

	protected void bindEmptyFrame(FrameLayout recommend, PackageProduct item)
	{

	}

	@Override
	protected boolean shouldShowItemList(Object item)
	{
		// addMonthlyItems always returns true, so the item list is shown for every package after
		// its lines are added.
		return addMonthlyItems((PackageProduct) item);
	}

	@Override
	protected void bindCloseIcon(IconView close)
	{

	}


	protected void addPackageImage(RelativeLayout imageview, PackageProduct item)
	{
		CirclePurchaseImageView cirlce_img = new CirclePurchaseImageView(getContext());
		// Unlike the money renderer, the circle image is loaded from a URL held in the product's
		// description field.
		cirlce_img.withSource(item.getDescription(), ImageInfo.LoadImageType.URL).setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310, 310).apply();
		imageview.addView(cirlce_img);
	}

	@Override
	public boolean isDividerVisible()
	{
		return true;
	}


	protected void setMonthlyTitle(ResizeTextView titleview, PackageProduct item)
	{
		titleview.setText(R.string.purchase_money_title);
	}

	protected void hidePrice(StrokeTextView titleview, PackageProduct item)
	{
		titleview.setVisibility(View.GONE);
	}


	protected void setPackageDescription(LoadImageView costicon, ResizeTextView description, LinearLayout subscription_layout, ResizeTextView subscription, PackageProduct item)
	{

		// The description gets 48-unit side margins and a 54-unit bottom margin, all scaled by
		// screen width.
		ScreenScaler.getInstance().setViewMarginScaledWidth(description, 48, 0, 48, 54);
		int rank = item.getRank();
		// Percentage of the full value, shown in the money package description
		int main_content = (int) Math.ceil(((float) (rank - item.getLevel()) / rank) * 100);

		PackageInfo.PackageType packageType = item.getPackageType();

		try
		{
			String text = "";

			// ETC and COLOR show the bonus string resource unformatted, and only MONEY formats the
			// percentage into it. Any other type leaves the text empty.
			switch ( packageType )
			{
				case ETC:
					item.getLimit();
					text = getString(item.getBonus());
					break;
				case COLOR:
					text = getString(item.getBonus());
					break;
				case MONEY:
					item.getLimit();
					text = String.format(Locale.KOREA, getString(item.getBonus()), main_content);
					break;
			}

			description.setText(text);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		subscription_layout.setVisibility(View.VISIBLE);
		// Only Korean-language devices pick the notice text by stock. Stock that ShopCatalog
		// counts as free gets the withdrawal notice, and any other stock gets the not-withdrawal
		// notice. All other languages always get the withdrawal notice.
		if ("ko".equals(DeviceInfo.getLanguageCode()))
		{
			if (ShopCatalog.isFreeType(item.getStock()))
			{
				subscription.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
			}
			else
			{
				subscription.setText(AndroidUtils.getString2(R.string.purchase_not_withdrawal_subscription));
			}
		}
		else
		{
			subscription.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
		}


		costicon.setVisibility(View.GONE);
		// A weight of 0 makes the description scroll only as tall as its content. This leaves
		// spare height to the blank panel, which bindRewardSection gives weight 1.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		descriptionScroll.setLayoutParams(layoutParams);
	}

	protected void setCostNone(RoundedCornerFrameLayout moking_panel, IconView costicon, ResizeTextView costcount, FrameLayout moneybutton_layout, ResizeTextView moneydescription, PackageProduct item)
	{
		costicon.setVisibility(View.GONE);
		// The money panel shows the package duration with no icon.
		costcount.setText(item.getDuration());
	}

	protected void setCostHidden(RoundedCornerFrameLayout ad_panel, IconView costicon, ResizeTextView costcount, PackageProduct item)
	{

	}

	protected boolean setCostIconHidden(IconView costicon, ResizeTextView costcount, PackageProduct item)
	{
		// Returns false, as CashItemRenderer does for jewel products.
		return false;
	}

	protected boolean addMonthlyItems(PackageProduct item)
	{
		// With a daily reward present, two claim lines are added to the item list. Without one,
		// three package lines are added. Every line formats fixed numbers into its string.
		if ( ! ObjectUtils.isNull(MyUser.getInstance().getDailyReward()) )
		{
			getItemNames().add(String.format(getString(R.string.purchase_items_monthly_package_get_1), 30, 10));
			getItemNames().add(String.format(getString(R.string.purchase_items_monthly_package_get_2), 30, 10));
		}
		else
		{
			getItemNames().add(String.format(getString(R.string.purchase_items_monthly_package_1), 50));
			getItemNames().add(String.format(getString(R.string.purchase_items_monthly_package_2), 30, 10));
			getItemNames().add(String.format(getString(R.string.purchase_items_monthly_package_3), 30, 10));
		}

		return true;
	}


	protected void bindRewardSection( LinearLayout blankPanel, PackageProduct item )
	{
		blankPanel.setVisibility(View.VISIBLE);
		// A height of 0 with weight 1 lets the blank panel fill whatever height the other rows
		// leave.
		blankPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		if ( ! ObjectUtils.isNull(MyUser.getInstance().getDailyReward()) )
		{
			// The choice repeats the one in addMonthlyItems, so the reward panel and the two-line
			// item list appear together.
			buildMonthlyRewardPanel();
		}
		else
		{
			adMoneyPanel.setVisibility(View.VISIBLE);
		}
	}



	protected void refreshMonthlyRewardPanel(PackageProduct item, HashMap<String, Object> receive)
	{
		// Rebuilding needs MyUser's daily reward to be non-null, because buildMonthlyRewardPanel
		// reads its days left and claim flag directly.
		buildMonthlyRewardPanel();
	}

	protected int getMonthlyBgColor(PackageProduct item)
	{
		return ContextCompat.getColor(getContext(), R.color.ad_n);
	}

	protected int getMonthlyCashBgColor(PackageProduct item)
	{
		return AndroidUtils.getColor(R.color.shop_item_monthly_cash_bg);
	}

	protected int getMonthlyCashColor(PackageProduct item)
	{
		return AndroidUtils.getColor(R.color.shop_item_monthly_cash_bg);
	}

	@Override
	protected void onEntranceFinished()
	{

	}


	public void buildMonthlyRewardPanel()
	{
		// The ad money panel is hidden because the reward panel takes its place in the layout.
		adMoneyPanel.setVisibility(View.GONE);

		ScreenScaler.getInstance().setViewMarginScaledWidth(blankPanel, 0, 24, 0, 24);

		//reward
		LinearLayout reward_layout = (LinearLayout) LayoutInflater.from( getContext() ).inflate(R.layout.view_monthly_reward, null);
		blankPanel.addView(reward_layout);
		reward_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		rewardLayout = (RoundedCornerLinearLayout)reward_layout.findViewById(R.id.purchase_monthly_roundedcornerlinearlayout_reward);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardLayout, 24, 0, 0, 0);

		IconView rewardIcon = (IconView)reward_layout.findViewById(R.id.purchase_monthly_iconview_reward);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardIcon, 0, 15, 0, 26);

		remainDayText = (ResizeTextView)reward_layout.findViewById(R.id.purchase_monthly_resizetextview_remain_day);
		ScreenScaler.getInstance().setViewMarginScaledWidth(remainDayText, 0, 0, 0, 4);
		remainDayText.setText(MyUser.getInstance().getDailyReward().getDaysLeft()+"");

		getButton = (ResizeTextView)reward_layout.findViewById(R.id.purchase_monthly_resizetextview_get);

		// If today's reward is already taken, the panel gets the disabled color, no click handling
		// and the completed label. Otherwise it gets the active color and a listener that starts
		// the claim request.
		if ( MyUser.getInstance().getDailyReward().isTodayGetYn() )
		{
			rewardLayout.setColors( AndroidUtils.getColor(R.color.monthly_package_reward_bg_disable), ScreenScaler.getInstance().scaleHeight(10), false);
			rewardLayout.setClickable(false);
			getButton.setText(AndroidUtils.getString2(R.string.shop_item_monthly_package_button_get_complete));
		}
		else
		{
			getButton.setText(AndroidUtils.getString2(R.string.shop_item_monthly_package_button_get));
			rewardLayout.setColors( AndroidUtils.getColor(R.color.monthly_package_reward_bg), ScreenScaler.getInstance().scaleHeight(10), true);
			rewardLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick( View v)
				{
					requestMonthlyReward();
				}
			});
		}
	}

	// Requests today's monthly package reward from the server
	private void requestMonthlyReward()
	{
		AppLog.debug( "requestGetMonthlyReward" );
		// The loading dialog is hidden on both the success and the failure path, so the screen is
		// not left blocked.
		LoadingDialog.showLoading();

		new Server()
				.post(NetInfo.RequestAPI.OPER_GET_UNEAMEDREWARD)
				.setListener(new Server.ResponseListener()
				{
					@Override
					public void onSuccess(final NetInfo.RequestAPI requestAPI, final Server.Response response)
					{
						try
						{
							// The response's uneamed_increment_info object replaces the user's
							// daily reward before the panel is refreshed. A JSON error skips that
							// refresh, but the purchased message still shows.
							JSONObject uneamed_increment_info = response.getJson().getJSONObject("uneamed_increment_info");
							MyUser.getInstance().setDailyReward(new MyUser.DailyReward( uneamed_increment_info ));
							refreshRewardState();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						PurchasedDialog.showPurchasedMessage();
						LoadingDialog.hideLoading();
					}

					@Override
					public void onFailure(final NetInfo.RequestAPI requestAPI, final Server.Response response, final ServerError error)
					{
						// On failure, MyUser and the panel stay unchanged, so the reward can be
						// requested again.
						MessageDialog.showMessage(error);
						LoadingDialog.hideLoading();
					}
				})
				.putParam( "login_token", MyUser.getInstance().getLoginToken() )
				.send();

	}


	private void refreshRewardState()
	{
		// Shows the new days-left count from the reward just stored and disables the panel. The
		// corner radius here is a raw 10, not the scaleHeight(10) used when the panel is built.
		remainDayText.setText(MyUser.getInstance().getDailyReward().getDaysLeft()+"");
		rewardLayout.setColors( AndroidUtils.getColor(R.color.monthly_package_reward_bg_disable), 10, false);
		rewardLayout.setClickable(false);
	}

}
