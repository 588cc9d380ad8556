/*
 * Full-width titled dialog that shows the user's heart count in large white text over the title
 * image, with a second line below it holding either "MAX" or the time until the next heart. Its
 * body is a HeartShopFragment that receives this panel. setupViews subscribes the panel to
 * PopupScheduler and clearCache unsubscribes it. While it is subscribed, each tick rewrites the
 * recovery line, and refreshAll re-reads the count, the recovery line and the title together.
 */
package com.valravan.newcolorus.widget.shop;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.shop.HeartShopFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.widget.LargeTitleDialog;

import java.util.ArrayList;

public class HeartShopPanel extends LargeTitleDialog implements PopupScheduler.PopupCallback {

	private ResizeTextView heartCountText;
	private ResizeTextView recoveryText;

	public static HeartShopPanel newInstance() {
		return new HeartShopPanel();
	}

	@Override
	protected boolean isFullWidth() {
		return true;
	}

	@Override
	protected int getTitleImageColorRes() {
		return R.drawable.heart_shop_title_img;
	}

	@Override
	protected int getTitleColorRes() {
		return R.color.heart_shop_bg;
	}

	@Override
	protected int getCloseButtonColorRes() {
		return R.color.heart_shop_bg;
	}

	@Override
	protected String getTitle() {
		// The maximum heart count is placed into the string's format placeholder each time this
		// runs, which is why refreshAll calls it again to update the title.
		return String.format(getString(R.string.heart_shop_title), MyUser.getInstance().getHeartMaxCount());
	}

	@Override
	protected boolean hasDividers() {
		return false;
	}

	@Override
	protected boolean hasCloseButton() {
		return false;
	}

	@Override
	protected boolean isFragmentPanelPadded() {
		return true;
	}

	@Override
	protected BaseFragment createContentFragment() {
		// The fragment is given a reference back to this panel.
		return HeartShopFragment.newInstance(this);
	}

	@Override
	protected void onContentReady() {

	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);

		// This registration pairs with removeCallback in clearCache; without that removal the
		// panel would stay registered with the scheduler after it closes.
		PopupScheduler.getInstance().addCallback(this, true);
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		// The column is added to the inherited iconImage container and centered in it, so both
		// labels stack on top of the title image.
		LinearLayout iconLin = new LinearLayout(getContext());
		iconLin.setOrientation(LinearLayout.VERTICAL);
		iconLin.setGravity(Gravity.CENTER);
		iconImage.addView(iconLin);
		ScreenScaler.getInstance().setViewSizeScaledHeight(iconLin, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		iconLin.setLayoutParams(params);

		heartCountText = new ResizeTextView(getContext());
		heartCountText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		heartCountText.setTextSize(100.0f);
		heartCountText.setTextScaleX(0.9f);
		// Appending "" turns the int count into text; refreshAll repeats the same conversion.
		heartCountText.setText(MyUser.getInstance().getMyHeartCount() + "");
		heartCountText.setShadowLayer(ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(2), ContextCompat.getColor(getContext(), R.color.shadow));
		heartCountText.setGravity(Gravity.CENTER);
		iconLin.addView(heartCountText);

		recoveryText = new ResizeTextView(getContext());
		recoveryText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		recoveryText.setTextSize(26.0f);
		// The recovery line gets its first text here instead of waiting for the first scheduler
		// tick.
		updateRecoveryLabel();
		recoveryText.setGravity(Gravity.CENTER);
		iconLin.addView(recoveryText);
		ScreenScaler.getInstance().setViewPaddingScaled(recoveryText, 0, 0, 0, 18);
	}

	@Override
	public void onTick() {
		// A tick can arrive before initViews has built recoveryText, so the update is skipped
		// until the label exists.
		if (!ObjectUtils.isNull(recoveryText)) {
			updateRecoveryLabel();
		}
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> arrMoneyType) {

	}

	@Override
	public void clearCache() {
		// Undoes the registration from setupViews before the base class clears its own state.
		PopupScheduler.getInstance().removeCallback(this);

		super.clearCache();
	}

	private void updateRecoveryLabel() {
		// When the hearts are full the label reads "MAX" instead of a countdown.
		if (MyUser.getInstance().isHeartFull()) {
			recoveryText.setText("MAX");
		} else {
			// When hearts are not full, the countdown text is used exactly as the user object
			// formats it.
			String remainingTime = MyUser.getInstance().getRemainingTimeText();
			recoveryText.setText(remainingTime);
		}
	}

	/**
	 * Needs initViews to have run first, because heartCountText and the inherited titleView are
	 * used without null checks.
	 */
	public void refreshAll() {
		updateRecoveryLabel();

		heartCountText.setText(MyUser.getInstance().getMyHeartCount() + "");

		titleView.setText(getTitle());
	}
}
