/*
 * Full-width dialog with a close button; its title and its HeartSendFragment content follow the
 * send or request mode set by newInstance.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.fragment.HeartSendFragment;
import com.valravan.newcolorus.widget.NaviTitleDialog;

public class HeartSendDialog extends NaviTitleDialog {

	public enum HeartTapType {
        SEND, REQUEST
	}

	private HeartTapType tapType;

	public static HeartSendDialog newInstance(HeartTapType type) {
		HeartSendDialog dialog = new HeartSendDialog();
		// The mode is set only here, so a dialog built with the constructor directly has a null
		// mode.
		dialog.tapType = type;

		return dialog;
	}

	@Override
	protected boolean isFullWidth() {
		return true;
	}

	@Override
	protected int getCloseButtonColorRes() {
		return R.color.heart_send_close_bg;
	}

	@Override
	protected String getTitle() {
		// Any mode other than REQUEST, including null, gets the send title.
		if (tapType == HeartTapType.SEND) {
			return getString(R.string.heart_shop_send_title);
		} else if (tapType == HeartTapType.REQUEST) {
			return getString(R.string.heart_shop_request_title);
		}

		return getString(R.string.heart_shop_send_title);
	}

	@Override
	protected boolean hasCloseButton() {
		return true;
	}

	@Override
	protected BaseFragment createContentFragment() {
		return HeartSendFragment.newInstance(tapType);
	}

	@Override
	protected void onContentReady() {
		
	}
}
