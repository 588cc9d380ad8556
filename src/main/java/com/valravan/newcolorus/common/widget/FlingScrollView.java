/*
 * Scroll view that detects flings itself. It tracks touch velocity from down to up, classifies the
 * release as an up fling, a down fling or none, and reports it to abstract hooks in subclasses.
 * The empty fling override turns off the platform fling, while ordinary drag scrolling still
 * passes to the superclass.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.valravan.newcolorus.common.basic.BasicScrollView;
import com.valravan.newcolorus.common.impl.ScrollStats;

public abstract class FlingScrollView extends BasicScrollView implements ScrollStats
{
	private ScrollStats.Direct flingDirection;
	private VelocityTracker velocityTracker;

	private int minFlingVelocity;
	private int maxFlingVelocity;

	public FlingScrollView(Context context)
	{
		this(context, null);
	}

	public FlingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setupAppearance()
	{
		super.setupAppearance();

		// Both values are scaled for the device density. The minimum decides what counts as a
		// fling, and the maximum caps the computed velocity.
		minFlingVelocity = ViewConfiguration.get(this.getContext()).getScaledMinimumFlingVelocity();
		maxFlingVelocity = ViewConfiguration.get(this.getContext()).getScaledMaximumFlingVelocity();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
				obtainTracker();
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second. Example with a minimum of 100: -80 gives
				// NONE, -300 gives DOWN (finger moved up) and 300 gives UP.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if(Math.abs(velocity) <= minFlingVelocity)
					flingDirection = ScrollStats.Direct.NONE;
				else if(velocity < 0)
					flingDirection = ScrollStats.Direct.DOWN;
				else if(velocity > 0)
					flingDirection = ScrollStats.Direct.UP;
				else
					flingDirection = ScrollStats.Direct.NONE;

				if(flingDirection == ScrollStats.Direct.NONE)
				{
					onReleaseWithoutFling();
				}
				else
				{
					onFling(flingDirection);
				}

				recycleTracker();
				break;

			case MotionEvent.ACTION_DOWN:
				onScrollStarted();
				// Each gesture starts from an empty tracker, so movement from an earlier gesture
				// cannot skew the velocity.
				resetTracker();
				velocityTracker.addMovement(event);
				break;

			case MotionEvent.ACTION_MOVE:
				obtainTracker();
				velocityTracker.addMovement(event);
				break;

			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Left empty so the superclass never starts its own fling; subclasses react in onFling
	 * instead.
	 */
	@Override
	public void fling(int velocity)
	{
	}

	private void obtainTracker()
	{
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
	}

	private void recycleTracker()
	{
		if(velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void resetTracker()
	{
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain(); else velocityTracker.clear();
	}

	public abstract void onFling(ScrollStats.Direct direction);

	public abstract void onScrollStarted();

	public abstract void onReleaseWithoutFling();

}
