/*
 * An empty implementation of Animator.AnimatorListener, so subclasses override only the callbacks
 * they need and inherit empty bodies for the rest.
 */
package com.valravan.newcolorus.common.animation;

import com.nineoldandroids.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationEnd(Animator pAnimator) {

	}

	@Override
	public void onAnimationStart(Animator pAnimator) {

	}

	@Override
	public void onAnimationCancel(Animator pAnimator) {

	}

	@Override
	public void onAnimationRepeat(Animator pAnimator) {

	}

}
