/*
 * Maps animation progress to a piecewise-linear spring curve. It rises to a peak at t = 0.1, then
 * swings below and above 1 with shrinking amplitude, and holds at 1 from t = 0.65. Tension scales
 * how far each swing strays from 1.
 */
package com.valravan.newcolorus.common.util.animation;

import android.view.animation.Interpolator;

/**
 *  Spring(튕김/출렁임/울렁임)을 처리하는 Interpolator
 */
public class SpringInterpolator implements Interpolator {

	private float tension = 1.0f;;
	
	public SpringInterpolator() {
	}
	
	public SpringInterpolator(float tension) {
		this.tension = tension;
	}
	
	/** tension 으로 크기를 조절한 구간별 선형 overshoot 곡선 */
	@Override
	public float getInterpolation(float t) {
		// With tension 1 the turning points are 1.1, 0.95, 1.01 and 0.998. With tension 2 they are
		// 1.2, 0.9, 1.02 and 0.996.
		float f0 = 1.1f + (tension * 0.1f - 0.1f);
		float f1 = 0.95f - (tension * 0.05f - 0.05f);
		float f2 = 1.01f + (tension * 0.01f - 0.01f);
		float f3 = 0.998f - (tension * 0.002f - 0.002f); 

		if(t < 0.1f) {
			return f0 * (t / 0.1f);
		} else if(t < 0.2f) {
			return f0 - ((f0 - f1) * ((t-0.1f) / 0.1f));
		} else if(t < 0.32f) {
			return f1 - ((f1 - f2) * ((t-0.2f) / 0.11999999f));
		} else if(t < 0.47f) {
			return f2 - ((f2 - f3) * ((t-0.32f) / 0.15f));
		} else if(t < 0.65f) {
			return f3 - ((f3 - 1f) * ((t-0.47f) / 0.17999998f));
		} else {
			return 1.0f - 0f * ((t-0.65f) / 0.35000002f);
		}
	}
}
