package com.valravan.newcolorus.widget.mentalanalytics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.circleprogress.SquareCircleProgressView;

/**
 * 퍼센트 데이터가 표시되는 원형 프로그레스바
 */
public class PercentCircleProgressView extends SquareCircleProgressView {

	/******************************************************
	 * Instance variables
	 ******************************************************/

	// 퍼센트 텍스트
	private Paint paint;
	private String percentText;
	private float centerX2, centerY2; // 중심점
	private float textX, textY; // 텍스트 위치
	private int textSize;

	/******************************************************
	 * Constructors
	 ******************************************************/
	public PercentCircleProgressView(Context context) {
		this(context, null);
	}

	public PercentCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		// The text is built from progress as it stands at setup; updateAppearance rebuilds it
		// later.
		percentText = String.valueOf(progress) + "%";

		// interval and step are fields of the parent class, so they must be set after
		// super.initListeners().
		interval = 5;
		step = 1;

		// 퍼센트 텍스트
		textSize = ScreenScaler.getInstance().scaleHeight(36);
		// The paint must exist before updateSize, which measures the text with it.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	}

	@Override
	public void updateSize(int w, int h) {
		super.updateSize(w, h);

		centerX2 = w / 2f;
		centerY2 = h / 2f;

		Rect rect = new Rect();
		paint.getTextBounds(percentText, 0, percentText.length(), rect);

		// The position is computed only at layout, so a later change of percentText keeps the old
		// offset until the next layout.
		float textWidth = rect.right + rect.left;
		// top is negative above the baseline, so with bottom 0 and top -26 the height is 26 and
		// the baseline sits 13 below the centre.
		float textHeight = -rect.bottom - rect.top;
		textX = centerX2 - textWidth / 2f;
		textY = centerY2 + textHeight / 2f;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h) {
		super.drawContent(canvas, w, h);

		// 퍼센트 텍스트 그리기
		canvas.drawText(percentText, textX, textY, paint);
	}

	@Override
	public void updateAppearance() {
		super.updateAppearance();

		// Only the string changes here; textX and textY keep the values from the last layout.
		percentText = String.valueOf(progress) + "%";
	}

	@Override
	public void releaseResources() {
		super.releaseResources();

		// After release, calling updateSize or drawContent fails on the null paint.
		paint = null;
	}
}
