/*
 * Holds a server error code with an optional server message and turns known codes into localized
 * user-facing text from string resources, falling back to the stored message for codes it does not
 * map.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class ServerError {
	private int errorCode;
	private String errorMessage;

	private String userName;

	/**
	 * With this constructor errorMessage stays null, so a code without a mapped resource makes
	 * getErrorMessage return null.
	 */
	public ServerError(int errorCode) {
		this.errorCode = errorCode;
	}

	public ServerError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.errorMessage = message;
	}

	public String getErrorMessage() {
		// Without an application instance no resources can be read, so even known codes return the
		// raw stored message.
		if (ObjectUtils.isNull(GlobalApplication.getInstance())) return errorMessage;

		// Checks run in order and the first matching code wins; several codes share one string,
		// e.g. 611, 616 and 619 all give the generic error_message, and 612 and 636 both give the
		// already-received reward text.
		if (errorCode == 611) {
			return GlobalApplication.getInstance().getString(R.string.error_message);
		} else if (errorCode == 612 || errorCode == 636) {
			return GlobalApplication.getInstance().getString(R.string.error_already_reward_received_message);
		} else if (errorCode == 998) {
			return GlobalApplication.getInstance().getString(R.string.error_heart_shop_send_daily_end);
		} else if (errorCode == 616) {
			return GlobalApplication.getInstance().getString(R.string.error_message);
		} else if (errorCode == 619) {
			return GlobalApplication.getInstance().getString(R.string.error_message);
		} else if (errorCode == 618 || errorCode == 659) {
			// The already-purchased text is returned for 618, 659, 638 and 651.
			return GlobalApplication.getInstance().getString(R.string.error_already_purchased_message);
		} else if (errorCode == 620) {
			return GlobalApplication.getInstance().getString(R.string.error_free_item_not_purchase_message);
		} else if (errorCode == 630) {
			return GlobalApplication.getInstance().getString(R.string.error_over_share_reward_message);
		} else if (errorCode == 633) {
			return GlobalApplication.getInstance().getString(R.string.error_shortage_jewel_message);
		} else if (errorCode == 634) {
			return GlobalApplication.getInstance().getString(R.string.error_shortage_gold_message);
		} else if (errorCode == 632) {
			return GlobalApplication.getInstance().getString(R.string.error_shortage_heart_message);
		} else if (errorCode == 635) {
			return GlobalApplication.getInstance().getString(R.string.error_over_boast_reward_message);
		} else if (errorCode == 637) {
			return GlobalApplication.getInstance().getString(R.string.error_already_tutorial_reward_received_message);
		} else if (errorCode == 631) {
			return GlobalApplication.getInstance().getString(R.string.error_already_account_remove_message);
		} else if (errorCode == 638) {
			return GlobalApplication.getInstance().getString(R.string.error_already_purchased_message);
		} else if (errorCode == 639) {
			return GlobalApplication.getInstance().getString(R.string.quest_error_reward);
		} else if (errorCode == 642) {
			return GlobalApplication.getInstance().getString(R.string.error_already_used_coupon_message);
		} else if (errorCode == 644) {
			return GlobalApplication.getInstance().getString(R.string.error_not_found_coupon_message);
		} else if (errorCode == 651) {
			return GlobalApplication.getInstance().getString(R.string.error_already_purchased_message);
		} else if (errorCode == 661) {
			// Code 661 fills the format's placeholder with the user name, or with an empty string
			// when the name is null.
			if (ObjectUtils.isNull(userName)) {
				return String.format(AndroidUtils.getString2(R.string.error_tutorial_user_name_filter_message_format), "");
			} else {
				return String.format(AndroidUtils.getString2(R.string.error_tutorial_user_name_filter_message_format), userName);
			}
		} else if (errorCode == 800) {
			return GlobalApplication.getInstance().getString(R.string.error_already_participate_or_end_contest);
		} else if (errorCode == 801) {
			return GlobalApplication.getInstance().getString(R.string.error_not_found_contest);
		} else if (errorCode == 603) {
			// Codes 603 and 661 read their text through AndroidUtils.getString2 rather than from
			// the application instance directly.
			return AndroidUtils.getString2(R.string.invite_friend_reward_no_description);
		}

		// Any code not listed, e.g. 500, falls through to the stored message, which may be null.
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
