/*
 * Extends the main action button with three stacked icons (head, effect, body) and an idle
 * animation that loops forever. Each cycle waits 3 seconds, then lifts the head by the base
 * class's lift distance while the effect icon swells to 1.5x and shrinks back. The head then
 * wiggles through a decaying rotation, and the end of that rotation calls animateUp again to start
 * the next cycle. The two animator fields always point at the step currently running, so a restart
 * or releaseResources can cancel whichever step is active.
 */
package com.valravan.newcolorus.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class LimitItemMainActionView extends MainActionView
{
	private AnimatorSet animatorSet;
	private ObjectAnimator rotationAnimator;

	private IconView headIcon, effectIcon, bodyIcon;

	public LimitItemMainActionView(Context context)
	{
		super(context);
	}

	public LimitItemMainActionView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	@Override public void initListeners()
	{
		super.initListeners();

		// The icons are created here because addIconViews, called from the base class's setup,
		// configures them and adds them to the panel, so they must already exist by then.
		headIcon = new IconView(getContext());
		effectIcon = new IconView(getContext());
		bodyIcon = new IconView(getContext());
	}

	@Override public void releaseResources()
	{
		if (!ObjectUtils.isNull(animatorSet))
		{
			// Listeners are removed before cancel because cancelling an animator also fires
			// onAnimationEnd, which would otherwise schedule the next step of the loop.
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		if (!ObjectUtils.isNull(rotationAnimator))
		{
			rotationAnimator.removeAllListeners();
			rotationAnimator.removeAllUpdateListeners();
			rotationAnimator.cancel();
		}

		super.releaseResources();
	}

	@Override protected void addIconViews(FrameLayout iconPanel)
	{
		headIcon.setDrawableResId(R.drawable.limit_item_head_icon).setScaledSize(63, 41).refresh();
		effectIcon.setDrawableResId(R.drawable.limit_item_effect_icon).setScaledSize(78, 34).refresh();
		// The effect icon stays hidden except while a bounce plays.
		effectIcon.setVisibility(GONE);
		bodyIcon.setDrawableResId(R.drawable.limit_item_body_icon).setScaledSize(61, 30).refresh();

		iconPanel.addView(headIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		iconPanel.addView(effectIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		iconPanel.addView(bodyIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// The bottom margins lift the head and effect above the body. Both share the same margin,
		// so the effect overlaps the head area.
		ScreenScaler.getInstance().setViewMarginScaledWidth(headIcon, 0, 0, 0, 50);
		ScreenScaler.getInstance().setViewMarginScaledWidth(effectIcon, 0, 0, 0, 50);
		ScreenScaler.getInstance().setViewMarginScaledWidth(bodyIcon, 0, 0, 0, 30);

		// The pivot sits at the bottom center of the effect icon, so scaling grows it upward from
		// its base instead of from its middle.
		ViewHelper.setPivotX(effectIcon, ScreenScaler.getInstance().scaleHeight(78) / 2.0f);
		ViewHelper.setPivotY(effectIcon, ScreenScaler.getInstance().scaleHeight(34));
	}

	// Runs in a loop: head bounce with effect, then head wiggle, then again
	@Override protected void animateUp(float up)
	{
		// Any earlier cycle is stopped first so only one loop runs. As in releaseResources,
		// listeners go before cancel so the cancel does not chain into a new step.
		if (!ObjectUtils.isNull(animatorSet))
		{
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		if (!ObjectUtils.isNull(rotationAnimator))
		{
			rotationAnimator.removeAllListeners();
			rotationAnimator.removeAllUpdateListeners();
			rotationAnimator.cancel();
		}

		// The effect icon is set to zero scale before it is made visible, so it does not appear at
		// full size during the start delay.
		ViewHelper.setScaleX(effectIcon, 0);
		ViewHelper.setScaleY(effectIcon, 0);
		effectIcon.setVisibility(VISIBLE);

		animatorSet = new AnimatorSet();
		// All three run together over 600 ms. A negative translationY moves the head up by `up`
		// and back, while the effect scales 0 → 1.5 → 0 on both axes.
		animatorSet.playTogether(ObjectAnimator.ofFloat(headIcon, "translationY", new float[]{0f, -up, 0f}), ObjectAnimator.ofFloat(effectIcon, "scaleX", new float[]{0f, 1.5f, 0f}), ObjectAnimator.ofFloat(effectIcon, "scaleY", new float[]{0f, 1.5f, 0f}));
		animatorSet.addListener(new SimpleAnimatorListener()
		{
			@Override public void onAnimationEnd(com.nineoldandroids.animation.Animator animator)
			{
				effectIcon.setVisibility(GONE);
				// The rotation keyframes swing left and right around zero and end at 0 so the head
				// comes to rest upright. DecelerateInterpolator slows the later swings.
				rotationAnimator = ObjectAnimator.ofFloat(headIcon, "rotation", new float[]{0f, -20f, 25f, -25f, 20f, 0f});
				rotationAnimator.setInterpolator(new DecelerateInterpolator());
				rotationAnimator.addListener(new SimpleAnimatorListener()
				{
					@Override public void onAnimationEnd(com.nineoldandroids.animation.Animator animator)
					{
						// The loop restarts through the listener, not as a direct nested call. The
						// `up` captured from the first call is reused for every cycle.
						animateUp(up);
					}
				});
				rotationAnimator.setDuration(600L).start();
			}
		});
		animatorSet.setInterpolator(new LinearInterpolator());
		// One full cycle takes about 4.2 s: a 3000 ms delay, a 600 ms bounce, then a 600 ms
		// wiggle.
		animatorSet.setStartDelay(3000L);
		animatorSet.setDuration(600L).start();
	}
}
