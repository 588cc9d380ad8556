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
	public void setupViews() {
		super.setupViews();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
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
	public void setupAppearance() {
		super.setupAppearance();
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
}
