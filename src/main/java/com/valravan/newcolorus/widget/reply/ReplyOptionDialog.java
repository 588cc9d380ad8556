/*
 * Option dialog that shows one rounded button per string in options plus a final close button, all
 * added at runtime to parentLayout after an empty weighted spacer. Each button's tag holds its
 * option index, or -1 for the close button. onClick dismisses the dialog on -1 and otherwise
 * reports the index to the OptionSelectListener. The root view is also tagged -1, so a tap on it
 * closes the dialog.
 */
package com.valravan.newcolorus.widget.reply;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;

public class ReplyOptionDialog extends BaseDialogFragment implements View.OnClickListener {
	private String[] options;
	private OptionSelectListener listener;

	private LinearLayout parentLayout;

	@Override
	protected int getDialogStyle() {
		return R.style.InputFragmentDialog;
	}

	/**
	 * Build instances through this factory so options and listener are set before setupViews reads
	 * them; options must not be null, and an empty array yields only the close button.
	 */
	public static ReplyOptionDialog newInstance(String[] options, OptionSelectListener listener) {
		ReplyOptionDialog replyOptionDialog = new ReplyOptionDialog();
		replyOptionDialog.setOptions(options);
		replyOptionDialog.setListener(listener);
		return replyOptionDialog;
	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);
		View footerView = new View(getContext());
		// The zero-size spacer with weight 1 takes all the spare space, pushing the buttons to the
		// far end of the layout.
		parentLayout.addView(footerView, new LinearLayout.LayoutParams(0, 0, 1f));

		// One button per option plus a trailing close button
		for (int i = 0; i < options.length + 1; i++) {
			RoundedCornerTextView optionTextView = new RoundedCornerTextView(getContext());
			parentLayout.addView(optionTextView);
			ScreenScaler.getInstance().setViewSizeScaledHeight(optionTextView, -1, 88);
			ScreenScaler.getInstance().setViewMarginScaledWidth(optionTextView, 0, 20, 0, 0);
			optionTextView.setTextSize(30);
			optionTextView.setTextColor(AndroidUtils.getColor(R.color.black));
			optionTextView.setGravity(Gravity.CENTER);
			// Option buttons are white with a corner radius scaled from 14; the close button uses
			// the reply_option_close colour instead.
			if (i < options.length) {
				optionTextView.setTag(i);
				optionTextView.setText(options[i]);
				optionTextView.setColorsAndFlags(AndroidUtils.getColor(R.color.white),
					ScreenScaler.getInstance().scaleHeight(14), true,
					15);
			} else {
				optionTextView.setTag(-1);
				optionTextView.setText(R.string.close);
				optionTextView.setColorsAndFlags(AndroidUtils.getColor(R.color.reply_option_close),
					ScreenScaler.getInstance().scaleHeight(14), true,
					15);
			}

			optionTextView.setOnClickListener(this);
		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		parentLayout = rootView.findViewById(R.id.dialog_reply_option_parent);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);
		ScreenScaler.getInstance().setViewPaddingScaled(parentLayout, 20, 20, 20, 32);
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);
		rootView.setTag(-1);
		rootView.setOnClickListener(this);
	}

	@Override
	public void clearCache() {
		super.clearCache();
	}

	@Override
	public void onClick(View v) {
		// Every view given this listener carries an Integer tag, so the unboxing cast holds.
		int tag = (int) v.getTag();
		if (tag == -1) {
			this.dismiss();
		} else {
			if (ObjectUtils.isNull(listener) == false) {
				// Selecting an option does not close the dialog; the listener receives the dialog
				// itself and can dismiss it.
				listener.onOptionSelected(this, tag);
			}
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_reply_option;
	}

	private void setOptions(String[] options) {
		this.options = options;
	}

	private void setListener(OptionSelectListener listener) {
		this.listener = listener;
	}

	public interface OptionSelectListener {
		public void onOptionSelected(ReplyOptionDialog dialog, int index);
	}
}
