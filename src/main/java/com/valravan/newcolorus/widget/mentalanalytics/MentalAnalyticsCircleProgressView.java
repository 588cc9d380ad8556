/*
 * A circular progress bar for the analysis-in-progress screen. Each lifecycle override here calls
 * CircleProgressView with the same arguments and adds nothing, so sizing, drawing, progress and
 * cleanup all behave as in that parent.
 */
package com.valravan.newcolorus.widget.mentalanalytics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.widget.circleprogress.CircleProgressView;

/**
 * 마인드로그 홈 분석 중 화면에서 애니메이션될 원형 프로그레스바
 */
public class MentalAnalyticsCircleProgressView extends CircleProgressView {

	/******************************************************
	 * Constructors
	 ******************************************************/
	public MentalAnalyticsCircleProgressView(Context context) {
		// The single-argument constructor passes null attributes to the two-argument one, so both
		// routes run the same parent setup.
		this(context, null);
	}

	public MentalAnalyticsCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void initStyle() {
		super.initStyle();
	}

	@Override
	public void updateSize(int w, int h) {
		super.updateSize(w, h);
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h) {
		super.drawContent(canvas, w, h);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}
}
