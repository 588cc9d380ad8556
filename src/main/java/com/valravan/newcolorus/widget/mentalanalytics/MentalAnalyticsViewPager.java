/*
 * A view pager measured as a square with the same rule as MentalAnalyticsColorMixView. Paging
 * itself comes entirely from BasicViewPager.
 */
package com.valravan.newcolorus.widget.mentalanalytics;

import android.content.Context;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BasicViewPager;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class MentalAnalyticsViewPager extends BasicViewPager {

	/******************************************************
	 * Constructors
	 ******************************************************/
	public MentalAnalyticsViewPager(Context context) {
		this(context, null);
	}

	public MentalAnalyticsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured dimensions may be not square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// If this is larger than the height, the side is the width less the scaled margin;
		// otherwise the height decides.
		int size = width - ScreenScaler.getInstance().scaleHeight(76); // margin

		if (height > size) { // Square measure preferred.
			super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		} else {
			// The height spec is reused with its mode, so an AT_MOST or UNSPECIFIED height applies
			// the same mode to the width.
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		}
	}
}
