/*
 * Supplies the package-specific content for the generic purchase screen by overriding
 * PurchaseFragment's hooks, each of which fills or hides the view it is handed for a
 * PackageProduct. The image is a circular slot picture. The description text depends on device
 * language and stock type. Item names come from a string array picked by the product's duration.
 * Title and money colors both follow the package type, the ad, recommend, close-icon and response
 * hooks do nothing, and updateDecrease returns false.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.PackageProduct;
import com.valravan.newcolorus.info.PackageInfo;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;

public class PackagePurchaseFragment extends PurchaseFragment<PackageProduct> {
	@Override
	protected void bindImagePanel(RelativeLayout container, PackageProduct data) {
		CirclePurchaseImageView view = new CirclePurchaseImageView(getContext());
		// Draws the product's slots in a circle with a 15-unit scaled ring in the purchase image
		// background color, sized 310 by 310, then adds it to the container.
		view.withResource(data.getSlots()).setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310, 310).apply();
		container.addView(view);
	}

	@Override
	protected void bindTitle(ResizeTextView view, PackageProduct data) {
		view.setText(R.string.purchase_money_title);
	}

	@Override
	protected void bindSubTitle(StrokeTextView view, PackageProduct data) {
		view.setVisibility(View.GONE);
	}

	@Override
	protected void bindDescription(LoadImageView image, ResizeTextView titleView, LinearLayout layout, ResizeTextView descriptionView, PackageProduct data) {
		image.setVisibility(View.VISIBLE);
		// Margins are scaled by screen width: 48 left and right and 56 below the title.
		ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 48, 0, 48, 56);

		int rank = data.getRank();
		int level = data.getLevel();
		int remain = rank - level;
		double percent = ((float) remain / rank) * 100.0f;
		percent = Math.ceil(percent);

		int stock = data.getStock();

		// The bonus value is used as a string resource id; a failed lookup is caught and logged so
		// the rest of the description still binds.
		try {
			titleView.setText(getString(data.getBonus()));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		layout.setVisibility(View.VISIBLE);
		// Only Korean devices tell free-type stock apart from the rest; every other language shows
		// the withdrawal text.
		if ("ko".equals(DeviceInfo.getLanguageCode())) {
			if (ShopCatalog.isFreeType(stock)) {
				descriptionView.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
			} else {
				descriptionView.setText(AndroidUtils.getString2(R.string.purchase_not_withdrawal_subscription));
			}
		} else {
			descriptionView.setText(AndroidUtils.getString2(R.string.purchase_withdrawal_subscription));
		}
		// Zero weight makes the description scroll wrap its content instead of sharing leftover
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		descriptionScroll.setLayoutParams(params);
		ScreenScaler.getInstance().setViewMarginScaledWidth(dividerUp, 48, 30, 48, 0);
	}

	@Override
	protected boolean shouldShowItemList(PackageProduct data) {
		// A duration of -1 adds nothing; any other value is read as a string array resource id
		// whose entries are appended to the item names, and true is returned either way.
		if (data.getDuration() != -1) {
			for (String item : AndroidUtils.getStringArray2(data.getDuration())) {
				getItemNames().add(item);
			}
		}
		return true;
	}

	@Override
	protected void bindRecommendPanel(FrameLayout container, PackageProduct data) {
	}

	@Override
	protected void bindMoneyPanel(RoundedCornerFrameLayout wrap, IconView icon, ResizeTextView badgeText, FrameLayout adWrap, ResizeTextView adText, PackageProduct data) {
		icon.setVisibility(View.GONE);
		badgeText.setText(data.getDescription());
	}

	@Override
	protected void bindCloseIcon(IconView icon) {
	}

	@Override
	protected void bindAdPanel(RoundedCornerFrameLayout wrap, IconView icon, ResizeTextView text, PackageProduct data) {
	}

	@Override
	protected void bindBlankPanel(LinearLayout container, PackageProduct data) {
		container.setVisibility(View.VISIBLE);
		// Height 0 with weight 1 makes the blank panel fill the vertical space its LinearLayout
		// parent leaves over.
		container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		ScreenScaler.getInstance().setViewMarginScaledWidth(container, 52, 10, 52, 52);
	}

	@Override
	protected int getTitleColor(PackageProduct data) {
		// Title and money panel share one color, looked up from the package type.
		return PackageInfo.getPackageColor(data.getPackageType());
	}

	@Override
	protected int getAdAmount(PackageProduct data) {
		return ContextCompat.getColor(getContext(), R.color.ad_n);
	}

	@Override
	protected int getMoneyAmount(PackageProduct data) {
		return PackageInfo.getPackageColor(data.getPackageType());
	}

	@Override
	protected void applyResponse(PackageProduct data, HashMap<String, Object> result) {
	}

	@Override
	protected boolean updateDecrease(IconView icon, ResizeTextView text, PackageProduct data) {
		return false;
	}

	@Override
	protected void onEntranceFinished() {
	}

	@Override
	public boolean isDividerVisible() {
		return true;
	}
}
