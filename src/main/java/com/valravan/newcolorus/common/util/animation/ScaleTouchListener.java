/*
 * Touch listener that shrinks a view to pressScale while it is held and plays a bounce when a
 * press is released without moving. Dragging past the touch slop, or a cancel, eases the view back
 * to scale 1 and hands the gesture to the parent. The busy flag is shared by onTouch and the
 * animations with listeners. While one of those runs, touches are ignored and the public animate
 * methods return without starting anything. Scales default to 0.8 for press and 1.2 for release.
 */
package com.valravan.newcolorus.common.util.animation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;

/**
 * Scale 애니메이션을 처리하기 위한 Touch Listener
 */
public class ScaleTouchListener implements View.OnTouchListener {
	/**
	 * Set once the finger leaves the slop box or the gesture is cancelled, and reset on each
	 * ACTION_DOWN.
	 */
	private boolean moved;
	/**
	 * Stays 0 when there is no application instance, so any movement at all then counts as a drag.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * True while an animation that registered the busy listener is running.
	 */
	private boolean busy;

	private final float minScale = 0.8f;
	private final float maxScale = 1.2f;
	private float pressScale;
	private float releaseScale;
	private final int shortDuration = 100;
	private final int longDuration = 400;

	public ScaleTouchListener(Builder builder) {
		// A scale of zero in the builder falls back to the defaults, so 0 itself can't be chosen
		// as a scale.
		pressScale = (builder.pressScale != 0 ? builder.pressScale : minScale);
		releaseScale = (builder.releaseScale != 0 ? builder.releaseScale : maxScale);

		if(!ObjectUtils.isNull(GlobalApplication.getInstance())) {
			touchSlop = ViewConfiguration.get(GlobalApplication.getInstance()).getScaledTouchSlop();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// 다른 터치 이벤트 부모로 전달하지 않도록 함
		v.getParent().requestDisallowInterceptTouchEvent(true);

		// 애니메이션 중에는 반응하지 않음
		if(busy) {
			// Events that arrive during an animation get false, so the gesture isn't consumed.
			return false;
		}

		switch(e.getAction()) {
			// 터치 다운 이벤트
			case MotionEvent.ACTION_DOWN: {
				moved = false;
				downX = e.getX();
				downY = e.getY();
				// Returning true here claims the gesture, so later move and up events reach this
				// listener.
				animatePressDown(v);
				return true;
			}

			// 터치 업 이벤트
			case MotionEvent.ACTION_UP: {
				// A tap that never left the slop plays the full click bounce. The release
				// animation is skipped after a drag because the reset already ran.
				if(!moved) {
					animateClick(v, null);
					return false;
				}
				break;
			}

			// 터치 무브 이벤트
			case MotionEvent.ACTION_MOVE: {
				if(!moved) {
					// Example with touchSlop 8: a move of 10 px horizontally from the down point
					// marks a drag, while 5 px in both axes does not.
					if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
						moved = true;
						animateReset(v);
						// 이동이 발생하면 다시 부모로 전달
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					// Stays consumed while the finger is still inside the slop. Once moved is set,
					// later moves fall through and return false.
					return true;
				}
				break;
			}

			// 터치 캔슬 이벤트
			case MotionEvent.ACTION_CANCEL: {
				// Marking the gesture as moved keeps a later ACTION_UP from playing the click.
				moved = true;
				animateReset(v);
				return true;
			}
		}

		return false;
	}

	// Overshoot 처리
	public void animateOvershoot(final View target,
								 final AnimationListener listener) {
		if (busy) {
			return;
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// Keyframes go from the current scale up to releaseScale and back to 1 within 100 ms.
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[] { com.nineoldandroids.view.ViewHelper.getScaleX(target), releaseScale, 1f }),
				ObjectAnimator.ofFloat(target, "scaleY", new float[] { com.nineoldandroids.view.ViewHelper.getScaleY(target), releaseScale, 1f }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(shortDuration);

		animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
				// Setting busy here makes onTouch and the other public animations ignore input
				// until onAnimationEnd clears it.
				busy = true;
				if (listener != null) listener.onStart(target);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				busy = false;
				if (listener != null) listener.onEnd(target);
			}
		});

		animatorSet.start();
	}

	// Release 처리
	public void animateRelease(final View target,
							   final AnimationListener listener) {
		if (busy) {
			return;
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// Keyframes dip from the current scale to pressScale and settle at 1.
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[] { com.nineoldandroids.view.ViewHelper.getScaleX(target), pressScale, 1f }),
				ObjectAnimator.ofFloat(target, "scaleY", new float[] { com.nineoldandroids.view.ViewHelper.getScaleY(target), pressScale, 1f }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(shortDuration);

		animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
				busy = true;
				if (listener != null) listener.onStart(target);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				busy = false;
				if (listener != null) listener.onEnd(target);
			}
		});

		animatorSet.start();
	}

	// Click 처리
	public void animateClick(final View target,
							 final AnimationListener listener) {
		if (busy) {
			return;
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// With the default scales the keyframes are current, 1.2, 0.8, (1.2 - 1) * 0.3 + 1 = 1.06,
		// and then 1. This gives a shrinking wobble over 400 ms.
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[] { com.nineoldandroids.view.ViewHelper.getScaleX(target), releaseScale, pressScale,
						(releaseScale - 1.0f) * 0.3f + 1.0f, 1f }),
				ObjectAnimator.ofFloat(target, "scaleY", new float[] { com.nineoldandroids.view.ViewHelper.getScaleY(target), releaseScale, pressScale,
						(releaseScale - 1.0f) * 0.3f + 1.0f, 1f }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(longDuration);

		animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
				busy = true;
				if (listener != null) listener.onStart(target);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				busy = false;
				if (listener != null) listener.onEnd(target);
			}
		});

		animatorSet.start();
	}

	// press 처리
	private void animatePressDown(final View target) {
		// No busy guard and no listener, so the press always starts and never blocks touches.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[] { com.nineoldandroids.view.ViewHelper.getScaleX(target), pressScale }),
				ObjectAnimator.ofFloat(target, "scaleY", new float[] { com.nineoldandroids.view.ViewHelper.getScaleY(target), pressScale }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(shortDuration);

		animatorSet.start();
	}

	// 초기화 처리
	private void animateReset(final View target) {
		// Unlike the press animation, the reset sets busy, so touches arriving during its 100 ms
		// are ignored.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[] { com.nineoldandroids.view.ViewHelper.getScaleX(target), 1f }),
				ObjectAnimator.ofFloat(target, "scaleY", new float[] { com.nineoldandroids.view.ViewHelper.getScaleY(target), 1f }));

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(shortDuration);

		animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
				busy = true;
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				busy = false;
			}
		});

		animatorSet.start();
	}

	/**
	 * 빌더 객체
	 */
	public static class Builder {
		/**
		 * A zero value in either field means the listener uses its default scale.
		 */
		private float pressScale;
		private float releaseScale;

		
		public ScaleTouchListener build() {
			return new ScaleTouchListener(this);
		}

	}

	/**
	 * Both callbacks default to no-ops, so subclasses override only the ones they need.
	 */
	public static abstract class AnimationListener {
		public void onStart(View target) { }
		public void onEnd(View target) { }
	}
}
