/*
 * Daily attendance popup that shows the reward board and lets the user claim today's reward,
 * either directly or after watching a rewarded ad. Views are found in initViews, sized in
 * initListeners and wired in initExtras, and the board is built only after the first layout pass.
 * A claim shows a loading indicator and posts to the server. The raw response is handed to
 * ServerResponses with this dialog as its listener. On OPER_GET_ATTENDANCEREWARD the HashMap
 * onSuccess overload marks the reward received, greys both claim buttons and opens the reward
 * popup, whose dismissal tells the board to animate today's cell.
 */
package com.valravan.newcolorus.widget.attendance;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ADManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.ProductGetDialog;

import java.util.HashMap;

public class AttendanceDialog extends BaseDialogFragment implements View.OnClickListener,
	Server.ResponseListener, ServerResponses.ResponseListener {

	private AttendanceMapView mapView;
	private FrameLayout characterPanel;
	private IconView closeButton;
	private ResizeTextView bubbleText;
	private RoundedCornerTextView getButton;
	private RoundedCornerFrameLayout getAdButton;
	private LinearLayout getLayout;

	/**
	 * Set when the server confirms the claim, and never cleared by the shown code; once true, both
	 * claim buttons ignore taps.
	 */
	private boolean rewardReceived;

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);
		// Preloads the daily-bonus ad when the views are set up, so it has time to load before
		// requestAdReward asks ADManager to show it.
		ADManager.preloadAd(ADManager.ADPlacement.DAILY_BONUS);
		// buildBoard derives cell sizes from the map view's width, which is zero until layout, so
		// the board is built inside the first global layout callback.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself before building, so later layout passes don't add a
				// second set of lines and reward views; below API 16 only the older
				// removeGlobalOnLayoutListener name exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mapView.buildBoard();
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		mapView = rootView.findViewById(R.id.attendance_attendancemapview);
		characterPanel = rootView.findViewById(R.id.attendance_framelayout_character_panel);
		closeButton = rootView.findViewById(R.id.attendance_iconview_close);
		bubbleText = rootView.findViewById(R.id.attendance_resizetextview_character_bubble);
		getButton = rootView.findViewById(R.id.attendance_roundedcornertextview_get);
		getAdButton = rootView.findViewById(R.id.attendance_roundedcornerframelayout_get_ad);
		getLayout = rootView.findViewById(R.id.attendance_linearlayout_get);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);
		ScreenScaler.getInstance().setViewSizeScaledHeight(
			rootView.findViewById(R.id.attendance_framelayout_navi_panel), -1, 116);
		ScreenScaler.getInstance().setViewSizeScaledHeight(
			rootView.findViewById(R.id.attendance_framelayout_character_content_panel),
			580, -2);
		ScreenScaler.getInstance().setViewSizeScaledHeight(
			rootView.findViewById(R.id.attendance_iconview_character_bg), -1,
			379);

		ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton,
			116, 116);
		ScreenScaler.getInstance().setViewSizeScaledHeight(bubbleText, 360,
			121);
		ScreenScaler.getInstance().setViewSizeScaledHeight(getButton, 281,
			100);
		ScreenScaler.getInstance().setViewSizeScaledHeight(getAdButton, 281,
			100);

		// The map view gets scaled top and bottom margins of 30; its own onMeasure then keeps it
		// square within the space left.
		ScreenScaler.getInstance().setViewMarginScaledWidth(mapView,
			0, 30, 0,
			30);
		ScreenScaler.getInstance().setViewMarginScaledWidth(characterPanel, 34, 0, 34, 40);
		ScreenScaler.getInstance().setViewMarginScaledWidth(
			rootView.findViewById(R.id.attendance_loadimageview_character), 0, 0, 0,
			30);
		ScreenScaler.getInstance().setViewMarginScaledWidth(bubbleText, 0,
			54, 0, 0);
		ScreenScaler.getInstance().setViewPaddingScaled(bubbleText,
			54, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(getLayout, 0, 0, 0,
			46);
		ScreenScaler.getInstance().setViewMarginScaledWidth(getButton, 0, 0,
			20, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(
			rootView.findViewById(R.id.attendance_iconview_ad), 14, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(
			rootView.findViewById(R.id.attendance_resizetextview_ad), 110, 0, 0, 0);
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);
		closeButton.setOnClickListener(this);
		getButton.setOnClickListener(this);
		getAdButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tap sound plays on every click, including taps that are ignored after the reward is
		// received.
		SoundManager.getInstance().playButtonTap();
		switch (v.getId()) {
		case R.id.attendance_iconview_close:
			dismiss();
			break;
		case R.id.attendance_roundedcornertextview_get:
			// Once rewardReceived is true, a tap on either claim button sends nothing.
			if (rewardReceived == true)
				break;
			// false sends is_adview as 0, marking a plain claim with no ad.
			requestAttendanceReward(false);
			break;
		case R.id.attendance_roundedcornerframelayout_get_ad: {
			if (rewardReceived == true)
				break;
			requestAdReward();
			break;
		}
		}
	}

	@Override
	public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
		// Failures and errors only hide the loading indicator; rewardReceived stays false, so the
		// user can tap again to retry.
		LoadingDialog.hideLoading();
	}

	@Override
	public void onError(NetInfo.RequestAPI requestAPI, ServerError error) {
		LoadingDialog.hideLoading();
	}

	@Override
	public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
		// Only the attendance-reward call is handled here; other request types are ignored.
		switch (requestAPI) {
		case OPER_GET_ATTENDANCEREWARD:
			ServerResponses.handleAttendanceReward(response, this);
			break;
		}
	}

	@Override
	public void onSuccess(NetInfo.RequestAPI requestAPI, HashMap<String, Object> params) {
		switch (requestAPI) {
		case OPER_GET_ATTENDANCEREWARD:
			// Records the claim and greys both buttons with the disable colour and a corner radius
			// scaled from 10.
			rewardReceived = true;
			getButton.setColors(AndroidUtils.getColor(R.color.disable),
				ScreenScaler.getInstance().scaleHeight(10),
				true);
			getAdButton.setColors(AndroidUtils.getColor(R.color.disable),
				ScreenScaler.getInstance().scaleHeight(10),
				true);
			// The popup opens only when params hold a non-null reward entry; without it the
			// buttons are still disabled, but the board does not advance, because getTodayReward
			// runs only when the popup is dismissed.
			if (ObjectUtils.isNull(params.get("reward")) == false)
				showRewardPopup((Reward) params.get("reward"));
			// The loading indicator shown by requestAttendanceReward is hidden here or in the failure handlers.
			LoadingDialog.hideLoading();
			break;
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_attendance;
	}

	private void requestAdReward() {
		ChoiceDialog.showDialog(AndroidUtils.getString2(R.string.attendance_message_get_ad),
			AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.view_ad),
			new BoolCallback() {
				@Override
				public void onChanged(boolean value) {
					// false means the user chose cancel, so no ad is shown and nothing is
					// requested.
					if (value == false)
						return;
					ADManager.showAd(ADManager.ADPlacement.DAILY_BONUS, new ADManager.AdCallback() {
						@Override
						public void onAdFinished(boolean success) {
							// The reward is requested only when the ad reports a successful
							// finish; an ad that does not finish gives nothing.
							if (success)
								requestAttendanceReward(true);
						}

						@Override
						public void onAdPlaying(String adUnit) {
						}

						@Override
						public void onAdFailed() {
							// Both a failed ad and an unavailable ad show the same no-ad message.
							MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
						}

						@Override
						public void onAdUnavailable() {
							MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
						}

						@Override
						public void onCooldownRemaining(int seconds) {
							// The remaining cooldown in seconds fills the placeholder in
							// ad_wait_message.
							MessageDialog.showMessage(String.format(AndroidUtils.getString2(R.string.ad_wait_message), seconds));
						}
					});
				}
			});
	}

	private void showRewardPopup(Reward reward) {
		ProductGetDialog productGetDialog = ProductGetDialog.newInstance(reward);
		productGetDialog.requestItems(new BaseDialogFragment.DismissListener() {
			@Override
			public void onDismissed() {
				// mapView is checked for null before it is told to mark the next day and play that
				// cell's claim animation.
				if (ObjectUtils.isNull(mapView) == false)
					mapView.getTodayReward();
			}
		});
		// The popup is shown under the tag get.
		DialogHelper.showDialog(productGetDialog, "get");
	}

	private void requestAttendanceReward(boolean isAd) {
		// The loading indicator is hidden in the success, failure and error handlers.
		LoadingDialog.showLoading();
		// The login token identifies the user; is_adview is 1 for an ad-backed claim and 0
		// otherwise, so requestAdReward passing true sends 1.
		new Server()
			.post(NetInfo.RequestAPI.OPER_GET_ATTENDANCEREWARD)
			.setListener(this)
			.putParam("login_token", MyUser.getInstance().getLoginToken())
			.putParam("is_adview", isAd ? 1 : 0)
			.send();
	}
}
