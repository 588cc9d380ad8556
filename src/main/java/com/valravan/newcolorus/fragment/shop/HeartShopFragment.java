/*
 * Shows the heart shop page inside a HeartShopPanel and handles its four buttons: extending the
 * heart inventory, refilling hearts directly, and sending or requesting hearts. The two purchase
 * buttons share one flow: a confirm dialog, a loading dialog, and a POST that sends the user's
 * login token. Success goes through a response handler that refreshes the panel and shows a
 * purchased message. Failure goes through a handler that routes three error codes to the matching
 * shop tab. The panel must be set through newInstance or setPanel before a purchase succeeds,
 * because the success path calls getPanel().refreshAll().
 */
package com.valravan.newcolorus.fragment.shop;

import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.Server.Response;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.FacebookAccountLinkedDialog;
import com.valravan.newcolorus.widget.PurchasedDialog;
import com.valravan.newcolorus.widget.shop.HeartShopPanel;
import com.valravan.newcolorus.widget.shop.ShopDialog;
import com.valravan.newcolorus.widget.slide.HeartSendDialog;

import java.util.HashMap;

/**
 * 하트 상점 Fragment
 */

public class HeartShopFragment extends BaseFragment {
	// UI
	private View parentView;
	private ResizeTextView requestTitle;
	private ResizeTextView requestContent;
	private ResizeTextView countBuyTitle;
	private ResizeTextView countBuyContent;
	private ResizeTextView buyTitle;
	private ResizeTextView buyContent;
	private RoundedCornerLinearLayout countBuyButtonBg;
	private RoundedCornerLinearLayout buyButtonBg;
	private RoundedCornerLinearLayout requestButtonBg;
	private RoundedCornerLinearLayout sendButtonBg;
	private ResizeTextView requestButtonComment;
	private ResizeTextView sendButtonComment;
	private ResizeTextView buyButtonComment;
	private LinearLayout requestButtonLayout;
	private ResizeTextView countBuyButtonComment;
	private IconView countBuyIcon;
	// Value
	private HeartShopPanel panel;

	// Public Method
	public static HeartShopFragment newInstance(HeartShopPanel panel) {
		// Builds the fragment and stores the panel in one step, so purchase callbacks that later
		// call getPanel() find it set.
		HeartShopFragment fragment = new HeartShopFragment();
		fragment.setPanel(panel);
		return fragment;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Fills the buy-button labels and states from MyUser; the views it touches are only
		// assigned in bindViews, so that call has to come first.
		refreshButtons();
	}

	@Override
	public void bindViews(View parent) {
		super.bindViews(parent);
		// Bind UI
		parentView = parent.findViewById(R.id.fragment_heart_shop_parent);
		requestTitle = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_request_title);
		requestContent = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_request_content);
		countBuyTitle = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_count_buy_title);
		countBuyContent = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_count_buy_content);
		buyTitle = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_buy_title);
		buyContent = (ResizeTextView) parent.findViewById(R.id.heart_shop_textview_buy_content);
		countBuyButtonBg = (RoundedCornerLinearLayout) parent.findViewById(R.id.heart_shop_roundedcornerlinearlayout_count_buy_button_bg);
		countBuyButtonComment = (ResizeTextView) parent.findViewById(R.id.heart_shop_resizetextview_count_buy_button_comment);
		buyButtonBg = (RoundedCornerLinearLayout) parent.findViewById(R.id.heart_shop_roundedcornerlinearlayout_buy_button_bg);
		buyButtonComment = (ResizeTextView) parent.findViewById(R.id.heart_shop_resizetextview_buy_button_comment);
		countBuyIcon = (IconView) parent.findViewById(R.id.heart_shop_iconview_count_buy);
		requestButtonLayout = (LinearLayout) parent.findViewById(R.id.heart_shop_linearlayout_request_button_layout);
		sendButtonBg = (RoundedCornerLinearLayout) parent.findViewById(R.id.heart_shop_roundedcornerlinearlayout_send_button_bg);
		sendButtonComment = (ResizeTextView) parent.findViewById(R.id.heart_shop_resizetextview_send_button_comment);
		requestButtonBg = (RoundedCornerLinearLayout) parent.findViewById(R.id.heart_shop_roundedcornerlinearlayout_request_button_bg);
		requestButtonComment = (ResizeTextView) parent.findViewById(R.id.heart_shop_resizetextview_request_button_comment);
	}

	@Override
	public void initListeners(final View view) {
		super.initListeners(view);

		// All sizes in this method are design units converted by ScreenScaler. Each title/content
		// pair and both icon backgrounds get the same figures, so the three sections line up with
		// each other.
		ScreenScaler.getInstance().setViewMarginScaledWidth(parentView, 0, 0, 0, 48);

		ScreenScaler.getInstance().setViewMarginScaledWidth(requestTitle, 0, 28, 24, 8);
		ScreenScaler.getInstance().setViewMarginScaledWidth(requestContent, 0, 0, 24, 0);

		ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyTitle, 0, 28, 24, 8);
		ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyContent, 0, 0, 24, 0);

		ScreenScaler.getInstance().setViewMarginScaledWidth(buyTitle, 0, 28, 24, 8);
		ScreenScaler.getInstance().setViewMarginScaledWidth(buyContent, 0, 0, 24, 0);

		ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.heart_shop_iconview_count_buy_bg), 0, 18, 0, 0);

		ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.heart_shop_iconview_buy_bg), 0, 18, 0, 0);

		// The height is fixed at 68 units and the width wraps its content. The 313-unit minimum
		// width keeps a short label from shrinking the button, and it is scaled by height, like
		// the height itself.
		ScreenScaler.getInstance().setViewSizeScaledHeight(countBuyButtonBg, LinearLayout.LayoutParams.WRAP_CONTENT, 68);
		countBuyButtonBg.setMinimumWidth(ScreenScaler.getInstance().scaleHeight(313));
		ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyButtonBg, 0, 40, 22, 0);
		ScreenScaler.getInstance().setViewPaddingScaled(countBuyButtonBg, 12, 0, 12, 0);
		// refreshButtons zeroes this 14-unit margin when the icon beside the label is hidden, and
		// it sets the margin back to 14 otherwise.
		ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyButtonComment, 14, 0, 0, 0);

		ScreenScaler.getInstance().setViewSizeScaledHeight(buyButtonBg, LinearLayout.LayoutParams.WRAP_CONTENT, 68);
		buyButtonBg.setMinimumWidth(ScreenScaler.getInstance().scaleHeight(313));
		ScreenScaler.getInstance().setViewMarginScaledWidth(buyButtonBg, 0, 40, 22, 0);
		ScreenScaler.getInstance().setViewPaddingScaled(buyButtonBg, 12, 0, 12, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(buyButtonComment, 14, 0, 0, 0);

		// The request/send row is given a fixed 313 by 68, the same figures the buy buttons use
		// for their minimum width and height, so all three rows match.
		ScreenScaler.getInstance().setViewSizeScaledHeight(requestButtonLayout, 313, 68);
		ScreenScaler.getInstance().setViewMarginScaledWidth(requestButtonLayout, 0, 40, 22, 0);

		ScreenScaler.getInstance().setViewMarginScaledWidth(sendButtonBg, 0, 0, 11, 0);
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);

		// Inventory extension runs only after the user confirms. The loading dialog opened below
		// is closed on every result path: handler success, handler error, and each onFailure
		// branch.
		countBuyButtonBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.debug("onClick : count buy button");

				ChoiceDialog.showConfirm(getString(R.string.purchase_check_message), new BoolCallback() {
					@Override
					public void onChanged(boolean type) {
						if (type) {
							LoadingDialog.showLoading();
							// The login token is read when the request is built and is the only
							// parameter sent.
							new Server().post(RequestAPI.OPER_SET_EXTEND_HEARTINVEN)
									.setListener(new Server.ResponseListener() {
										@Override
										public void onSuccess(RequestAPI requestAPI, Response response) {
											final AvocadoLogManager.AvocadoLogEntry entry = new AvocadoLogManager.AvocadoLogEntry();
											// The price is read before handleHeartPurchase
											// processes the response, so the logged jewel amount
											// is the value held before that handling.
											final int beforeCount = MyUser.getInstance().getHeartInvenPrice();
											ServerResponses.handleHeartPurchase(response, new ServerResponses.ResponseListener() {
												@Override
												public void onSuccess(final RequestAPI requestAPI, HashMap<String, Object> data) {
													// This is logged as the captured jewel price spent
													// for one inventory extension. refreshButtons runs
													// here, and not in the direct-refill flow, because
													// this button's price and heart counts are read from
													// MyUser and are redrawn after each extension.
													AvocadoLogManager.logMoneyUsage(AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL, beforeCount,
																AvocadoLogManager.AvocadoLogManagerMoneyType.HEART_INVEN, 1, entry);
													// 패널 새로고침
													getPanel().refreshAll();
													// 구매 버튼 새로고침
													refreshButtons();
													// 구매 완료
													PurchasedDialog.showPurchasedMessage();
													LoadingDialog.hideLoading();
												}

												@Override
												public void onError(RequestAPI requestAPI, ServerError result) {
													// A response can reach onSuccess and still be
													// rejected by the handler; in that case its error is
													// shown as is and loading is closed.
													MessageDialog.showMessage(result);
													LoadingDialog.hideLoading();
												}
											});
										}

										@Override
										public void onFailure(RequestAPI requestAPI, Response response, final ServerError result) {
											// Codes 632, 634 and 633 offer a shortcut to the shop.
											// When the callback gets true, the shop opens on
											// HEART, GOLD or JEWEL respectively, with JEWEL as the
											// default. Code 811 shows the fixed upgrade-max string
											// instead of the server's message. Any other code
											// shows the server error.
											if (result.getErrorCode() == 632 || result.getErrorCode() == 634 || result.getErrorCode() == 633) {
												ChoiceDialog.showDialog(result.getErrorMessage(), AndroidUtils.getString(R.string.cancel), AndroidUtils
														.getString(R.string.shop_go), new BoolCallback() {
													@Override
													public void onChanged(boolean type) {
														if (type) {
															MoneyType moneyType = MoneyType.JEWEL;
															if (result.getErrorCode() == 632)
																moneyType = MoneyType.HEART;
															else if (result.getErrorCode() == 634)
																moneyType = MoneyType.GOLD;
															else if (result.getErrorCode() == 633)
																moneyType = MoneyType.JEWEL;
															showShopDialog(moneyType);
														}
													}
												});
											} else if(result.getErrorCode() == 811){
												// 더이상 업그레이드 할 수 없음
												ChoiceDialog.showMessage(AndroidUtils.getString(R.string.heart_shop_error_heart_upgrade_max));
											} else {
												MessageDialog.showMessage(result);
											}
											// This runs after whichever branch was taken, so
											// loading closes even while the shop choice dialog is
											// still open.
											LoadingDialog.hideLoading();
										}
									})
									.putParam("login_token", MyUser.getInstance().getLoginToken())
									.send();
						}
					}
				});
			}
		});

		// Direct heart refill uses the same confirm, loading and error routing as the extension
		// button, but with a different API and response handler. Here an 811 failure shows the
		// heart-max string instead.
		buyButtonBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.debug("onClick : buy button");

				ChoiceDialog.showConfirm(getString(R.string.purchase_check_message), new BoolCallback() {
					@Override
					public void onChanged(boolean type) {
						if (type) {
							LoadingDialog.showLoading();
							new Server().post(RequestAPI.OPER_SET_DIRECTCHARGE)
									.setListener(new Server.ResponseListener() {
										@Override
										public void onSuccess(RequestAPI requestAPI, Response response) {
											final AvocadoLogManager.AvocadoLogEntry entry = new AvocadoLogManager.AvocadoLogEntry();
											ServerResponses.handlePurchase(response, new ServerResponses.ResponseListener() {
												@Override
												public void onSuccess(final RequestAPI requestAPI, HashMap<String, Object> data) {
													// The jewel amount 10 logged here is the same
													// literal formatted into the buy button label in
													// refreshButtons, so the two must change together.
													AvocadoLogManager.logMoneyUsage(AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL, 10,
																AvocadoLogManager.AvocadoLogManagerMoneyType.HEART_FULL, 1, entry);
													// 패널 새로고침
													getPanel().refreshAll();
													// 구매 완료
													PurchasedDialog.showPurchasedMessage();
													LoadingDialog.hideLoading();
												}

												@Override
												public void onError(RequestAPI requestAPI, ServerError result) {
													MessageDialog.showMessage(result);
													LoadingDialog.hideLoading();
												}
											});
										}

										@Override
										public void onFailure(RequestAPI requestAPI, Response response, final ServerError result) {
											if (result.getErrorCode() == 632 || result.getErrorCode() == 634 || result.getErrorCode() == 633) {
												ChoiceDialog.showDialog(result.getErrorMessage(), AndroidUtils.getString(R.string.cancel), AndroidUtils
														.getString(R.string.shop_go), new BoolCallback() {
													@Override
													public void onChanged(boolean type) {
														if (type) {
															MoneyType moneyType = MoneyType.JEWEL;
															if (result.getErrorCode() == 632)
																moneyType = MoneyType.HEART;
															else if (result.getErrorCode() == 634)
																moneyType = MoneyType.GOLD;
															else if (result.getErrorCode() == 633)
																moneyType = MoneyType.JEWEL;
															showShopDialog(moneyType);
														}
													}
												});
											} else if(result.getErrorCode() == 811){
												// 하트가 최대인 상태임
												ChoiceDialog.showMessage(AndroidUtils.getString(R.string.heart_shop_error_heart_max));
											} else {
												MessageDialog.showMessage(result);
											}
											LoadingDialog.hideLoading();
										}
									})
									.putParam("login_token", MyUser.getInstance().getLoginToken())
									.send();
						}
					}
				});
			}
		});

		// Only FACEBOOK users get the send dialog. GUEST users are offered account linking first,
		// and any other user type gets a not-linked message. The dialog is shown through the
		// host's support fragment manager, so the host context must be a BasicActivity or the cast
		// throws ClassCastException.
		sendButtonBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.debug("onClick : send button");
				if (MyUser.getInstance().getUserType() == MyUser.UserType.FACEBOOK) {
					// 전송
					HeartSendDialog.newInstance(HeartSendDialog.HeartTapType.SEND).show(((BasicActivity) getContext()).getSupportFragmentManager(),
							"heart_send");
				} else if (MyUser.getInstance().getUserType() == MyUser.UserType.GUEST) {
					ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.facebook_account_linked_message), new BoolCallback() {
						@Override
						public void onChanged(boolean type) {
							if (type) {
								FacebookAccountLinkedDialog dialog = FacebookAccountLinkedDialog.newInstance();
								DialogHelper.showDialog(dialog, "HeartShopFragment_FacebookAccountLinkedDialog");
							}
						}
					});
				} else {
					MessageDialog.showMessage(AndroidUtils.getString(R.string.facebook_not_account_linked_message));
				}
			}
		});

		// Uses the same user-type routing as the send button, opening the dialog in REQUEST mode
		// under the tag heart_request.
		requestButtonBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppLog.debug("onClick : request button");
				if (MyUser.getInstance().getUserType() == MyUser.UserType.FACEBOOK) {
					HeartSendDialog.newInstance(HeartSendDialog.HeartTapType.REQUEST).show(((BasicActivity) getContext()).getSupportFragmentManager(),
							"heart_request");
				} else if (MyUser.getInstance().getUserType() == MyUser.UserType.GUEST) {
					ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.facebook_account_linked_message), new BoolCallback() {
						@Override
						public void onChanged(boolean type) {
							if (type) {
								FacebookAccountLinkedDialog dialog = FacebookAccountLinkedDialog.newInstance();
								DialogHelper.showDialog(dialog, "HeartShopFragment_FacebookAccountLinkedDialog");
							}
						}
					});
				} else {
					MessageDialog.showMessage(AndroidUtils.getString(R.string.facebook_not_account_linked_message));
				}
			}
		});
	}

	@Override
	public void releaseCache() {
		super.releaseCache();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_heart_shop;
	}

	/**
	 * 패널 객체 반환
	 */
	public HeartShopPanel getPanel() {
		return panel;
	}

	/**
	 * 패널 객체 지정
	 */
	public void setPanel(HeartShopPanel panel) {
		this.panel = panel;
	}

	/**
	 * 구매 버튼 새로고침
	 */
	private void refreshButtons() {
		// Can run again after each inventory purchase, so each branch sets the label margin and
		// icon visibility itself instead of relying on earlier state. When isTutorialFlag is true,
		// the label becomes the upgrade-max text, the icon is removed (GONE), the margin drops to
		// 0, the background is greyed and clicks are disabled.
		if(MyUser.getInstance().isTutorialFlag()){
			// 추가 구매 불가 상태
			countBuyButtonComment.setText(getString(R.string.heart_shop_button_heart_upgrade_max));
			ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyButtonComment, 0, 0, 0, 0);
			countBuyButtonBg.setColors(AndroidUtils.getColor(R.color.heart_shop_button_disable), 10, false);
			countBuyButtonBg.setClickable(false);
			countBuyIcon.setVisibility(View.GONE);
		} else {
			// 추가 구매 가능 상태
			countBuyButtonComment
					.setText(String.format(getString(R.string.heart_shop_count_buy_button), MyUser.getInstance().getHeartInvenPrice(),
							MyUser.getInstance().getNextMaxHeartCount() - MyUser.getInstance().getHeartMaxCount()));
			// The margin returns to 14 because the icon is visible again. The label above shows
			// the price and the extra hearts gained: for example, next max 30 minus current max 25
			// shows 5.
			ScreenScaler.getInstance().setViewMarginScaledWidth(countBuyButtonComment, 14, 0, 0, 0);
			buyButtonBg.setColors(AndroidUtils.getColor(R.color.heart_shop_button_common), 10, true);
			buyButtonBg.setClickable(true);
			countBuyIcon.setVisibility(View.VISIBLE);
		}
		// Set on every call whichever branch ran, always with the fixed 10.
		buyButtonComment.setText(String.format(getString(R.string.heart_shop_buy_button), 10));
	}

	/**
	 * 상점 열기
	 */
	private void showShopDialog(MoneyType type) {
		// Opens the shop dialog on the tab for the given money type, under a fixed dialog tag.
		ShopDialog dialog = ShopDialog.newInstance(type);
		DialogHelper.showDialog(dialog, "HeartShopFragment_ShopDialog");
	}
}
