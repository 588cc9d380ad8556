package com.valravan.newcolorus.common.animation;

import com.a.a.a_2;

/**
 * No-op implementation so subclasses override only the callbacks they need.
 */
public class SimpleAnimatorListener implements a_2.a_3 {

	@Override
	public void a(a_2 pAnimator) {

	}

	@Override
	public void b(a_2 pAnimator) {

	}

	@Override
	public void c(a_2 pAnimator) {

	}

	@Override
	public void d(a_2 pAnimator) {

	}

}
