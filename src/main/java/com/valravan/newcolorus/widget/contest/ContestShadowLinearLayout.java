/*
 * Draws a two-layer rounded frame on top of a linear layout's content. It paints a full-size
 * rounded rectangle in the outer shadow colour, then a smaller one, inset on every side, in the
 * inner colour. Sizes are fixed in setupAppearance and read each time drawForeground runs.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class ContestShadowLinearLayout extends BasicLinearLayout {
	private int inset;
	private int outerRadius;
	private int innerRadius;

	public ContestShadowLinearLayout(Context context) {
		this(context, null);
	}

	public ContestShadowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);
	}

	@Override
	public void setupAppearance() {
		super.setupAppearance();

		// Ring thickness, scaled the same way as the radius so the two keep their proportion on
		// any screen.
		inset = ScreenScaler.getInstance().scaleHeight(8);

		outerRadius = ScreenScaler.getInstance().scaleHeight(30);
		// The inner radius shrinks by the inset so both curves share their centres; at a scale of
		// 1 that is 30 − 8 = 22.
		innerRadius = outerRadius - inset;
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void setupViews() {
		super.setupViews();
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
	public void onLayoutSize(int width, int height) {
		super.onLayoutSize(width, height);
	}

	@Override
	public void drawForeground(Canvas canvas, int width, int height) {
		// Painting after super puts both rectangles over whatever the base class draws.
		super.drawForeground(canvas, width, height);
		
		Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		RectF outRect = new RectF(0, 0, width, height);
		shadowPaint.setColor(AndroidUtils.getColor(R.color.contest_shadow_out));
		canvas.drawRoundRect(outRect, outerRadius, outerRadius, shadowPaint);

		// Inset on all four sides, leaving an inset-wide band of the outer colour around the inner
		// rectangle.
		RectF inRect = new RectF(inset, inset, width - inset, height - inset);
		shadowPaint.setColor(AndroidUtils.getColor(R.color.contest_shadow_in));
		canvas.drawRoundRect(inRect, innerRadius, innerRadius, shadowPaint);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

}
