/*
 * A blurred circle view that measures itself as a square. Its only change to BlurCircleView is
 * onMeasure: the side is either the available width minus a scaled margin, or the height taken
 * from the height spec.
 */
package com.valravan.newcolorus.widget.mentalanalytics;

import android.content.Context;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.BlurCircleView;

/**
 * 분석 중/완료 화면용 컬러 믹스 뷰
 */
public class MentalAnalyticsColorMixView extends BlurCircleView {

	/******************************************************
	 * Constructors
	 ******************************************************/
	public MentalAnalyticsColorMixView(Context context) {
		this(context, null);
	}

	public MentalAnalyticsColorMixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured dimensions may be not square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Example: if scaleHeight(76) returned 76 and the width were 1080, size would be 1004. A
		// height of 1500 then measures 1004 by 1004 exactly, while a height of 900 takes the else
		// branch.
		int size = width - ScreenScaler.getInstance().scaleHeight(76); // margin

		if (height > size) { // Square measure preferred.
			super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		} else {
			// Using the height spec for both axes makes the width follow the height, mode
			// included, so the result is still square.
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}
}
