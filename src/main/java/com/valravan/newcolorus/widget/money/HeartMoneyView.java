/*
 * A heart balance view on MoneyView. Its row puts the count text centred over a heart icon,
 * followed by a right-aligned status text. The values come from MyUser rather than from callers:
 * refreshHeartInfo updates both, the count is capped at the user's maximum, and the status shows
 * MAX or the remaining time. setupViews builds the row, which attachValuePanel later moves into
 * the base panel, and playIconAnimation runs a one-second Flip3DAnimation on the icon.
 */
package com.valravan.newcolorus.widget.money;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.util.animation.Flip3DAnimation;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.user.MyUser;

/**
 * 하트 뷰
 */
public class HeartMoneyView extends MoneyView {

	/******************************************************
	 * Instance variables
	 ******************************************************/
	private LinearLayout container;
	/**
	 * Created in setupViews; its width and height at animation time give the pivot.
	 */
	private IconView icon;
	/**
	 * Written by updateHeartCount; it shows the capped count, or "0" after a failure.
	 */
	private ResizeTextView valueText; // 보유량
	/**
	 * Right-hand status text, written only by updateMaxText.
	 */
	private ResizeTextView maxText;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public HeartMoneyView(Context context) {
		this(context, null);
	}

	public HeartMoneyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);
	}

	@Override
	public void setupAppearance() {
		super.setupAppearance();

	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);

	}

	@Override
	public void setupViews() {
		super.setupViews();

		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);

		// This frame stacks the icon and the count text in the same place; the text is added
		// second, so it is drawn on top of the icon.
		FrameLayout frameLayout = new FrameLayout(getContext());

		icon = new IconView(getContext());
		icon.setDrawableResId(R.drawable.main_navi_heart_icon).setScaledSize(35, 36).refresh();
		frameLayout.addView(icon);
		// Margins come after addView, so the icon already holds the frame's default params.
		ScreenScaler.getInstance().setViewMarginScaledWidth(icon, 10, 4, 10, 0);

		valueText = new ResizeTextView(getContext());
		// Gravity.CENTER centres the count inside the frame, which wraps around the icon and its
		// margins.
		valueText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		valueText.setTextSize(22);
		frameLayout.addView(valueText);

		container.addView(frameLayout);

		maxText = new ResizeTextView(getContext());
		// Filling the rest of the row with END gravity pushes the status text to the right edge.
		maxText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		maxText.setGravity(Gravity.END);
		maxText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		maxText.setTextSize(22);
		container.addView(maxText);
	}

	@Override
	public void setupData() {
		super.setupData();
	}

	@Override
	public void setupListeners() {
		super.setupListeners();

	}

	@Override
	public void onLayoutSize(int w, int h) {
		super.onLayoutSize(w, h);
	}

	@Override
	public void drawForeground(Canvas canvas, int w, int h) {
		super.drawForeground(canvas, w, h);

	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

	/******************************************************
	 * Other Methods
	 ******************************************************/
	@Override
	protected void attachValuePanel(FrameLayout layout) {
		layout.removeAllViews();
		layout.addView(container);
	}

	@Override
	protected void playIconAnimation() {
		float centerX = icon.getWidth() / 2f;
		float centerY = icon.getHeight() / 2f;

		Flip3DAnimation animation = new Flip3DAnimation(0f, 720f, centerX, centerY, 0f, true);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// Only the icon animates; the count drawn over it stays still.
		icon.startAnimation(animation);
	}

	/**
	 * 하트 갯수와 MAX 텍스트 갱신
	 */
	public void refreshHeartInfo() {
		// The two updates read MyUser separately, so their order does not change the result.
		updateHeartCount();
		updateMaxText();
	}

	/**
	 * 하트 갯수 갱신
	 */
	public void updateHeartCount() {
		try {
			int heartCount = MyUser.getInstance().getMyHeartCount();
			// Example: with 7 hearts and a maximum of 5 the text shows "5"; with 3 it shows the
			// formatted 3. The capped branch uses String.valueOf rather than formatWithCommas.
			if (heartCount > MyUser.getInstance().getHeartMaxCount()) { // 최대값보다 높으면 최대값을 표시한다.
				valueText.setText(String.valueOf(MyUser.getInstance().getHeartMaxCount()));
			} else {
				valueText.setText(TextUtil.formatWithCommas(heartCount));
			}

		} catch (Throwable e) {
			// Any Throwable from MyUser or from formatting is printed, and the count falls back to
			// "0".
			e.printStackTrace();
			valueText.setText(String.valueOf(0));
		}
	}

	/**
	 * MAX 텍스트 설정, 남은 시간 or MAX
	 */
	public void updateMaxText() {
		// isHeartFull true shows "MAX"; otherwise the remaining time text is shown.
		if (MyUser.getInstance().isHeartFull()) {
			maxText.setText("MAX");
		} else { // 하트 시간 설정
			// There is no try block here, unlike updateHeartCount, so an exception from MyUser
			// reaches the caller.
			String time = MyUser.getInstance().getRemainingTimeText();
			maxText.setText(time);
		}
	}
}
