/*
 * A gold balance view built on MoneyView. In code it builds a horizontal row of a gold icon and a
 * right-aligned amount text, and attachValuePanel puts that row into the base class's value panel.
 * The row exists only after setupViews, so attachValuePanel has to run after it. setValue formats
 * the amount, and playIconAnimation, reached through the base refresh, runs a one-second
 * Flip3DAnimation on the icon.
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

/**
 * 골드 뷰
 */
public class GoldMoneyView extends MoneyView {

	/******************************************************
	 * Instance variables
	 ******************************************************/
	private LinearLayout container;
	/**
	 * Created in setupViews; playIconAnimation reads its current width and height to find the
	 * pivot.
	 */
	private IconView icon;
	/**
	 * Written only by setValue; it reads "0" when formatting throws.
	 */
	private ResizeTextView valueText; // 보유량

	/******************************************************
	 * Constructors
	 ******************************************************/
	public GoldMoneyView(Context context) {
		this(context, null);
	}

	public GoldMoneyView(Context context, AttributeSet attrs) {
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

		icon = new IconView(getContext());
		// setDrawableResId returns the IconView, so the size and refresh() are chained before the
		// icon is added to the row.
		icon.setDrawableResId(R.drawable.main_navi_gold_icon).setScaledSize(32, 38).refresh();
		container.addView(icon);
		// Margins are set after addView, so the icon already holds the default LinearLayout params
		// that addView gives a child without params.
		ScreenScaler.getInstance().setViewMarginScaledWidth(icon,  10, 3, 10, 0);

		valueText = new ResizeTextView(getContext());
		// A MATCH_PARENT width with END gravity lets the amount take the rest of the row after the
		// icon and sit at its right end.
		valueText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		valueText.setGravity(Gravity.END);
		valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		valueText.setTextSize(22);
		container.addView(valueText);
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
		// Clearing first means repeated calls leave one row in the panel. container must have no
		// other parent, because addView throws IllegalStateException for a child that already has
		// one.
		layout.removeAllViews();
		layout.addView(container);
	}

	@Override
	protected void playIconAnimation() {
		// The pivot is half the icon's current size; before the first layout both values are 0, so
		// the pivot is the top-left corner.
		float centerX = icon.getWidth() / 2f;
		float centerY = icon.getHeight() / 2f;

		Flip3DAnimation animation = new Flip3DAnimation(0f, 720f, centerX, centerY, 0f, true);
		// Animation durations are in milliseconds, so the run lasts one second.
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

		// Only the icon is animated; the amount text next to it stays still.
		icon.startAnimation(animation);
	}

	public void setValue(int value) {

		try {
			// Example: setValue(1234) shows whatever TextUtil.formatWithCommas(1234) returns. Any
			// Throwable from this line is printed, and the text becomes "0".
			valueText.setText(TextUtil.formatWithCommas(value));
		} catch (Throwable e) {
			e.printStackTrace();
			valueText.setText(String.valueOf(0));
		}
	}
}
