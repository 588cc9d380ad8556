/*
 * Base ViewPager that runs setup hooks from its constructor, forces overscroll off and guards the
 * three touch entry points. Each touch method catches an IllegalArgumentException thrown by the
 * superclass, prints it and reports the event as not handled.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valravan.newcolorus.common.impl.ViewStats;

public class BasicViewPager extends ViewPager implements ViewStats {
	
	protected Stats state;

	public BasicViewPager(Context pContext) {
		this(pContext, null);
	}

	public BasicViewPager(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		state = Stats.NONE;
		// Hooks run inside the constructor, before subclass field initializers.
		initialize(pAttrs);
	}

	public void initialize(AttributeSet pAttrs) {
		setupAppearance();
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
	}

	@Override
	public void setOverScrollMode(int pOverScrollMode) {
		// Argument ignored; overscroll effects stay off.
		super.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		pCanvas.save();

		onLayoutSize(getWidth(), getHeight());

		drawForeground(pCanvas, getWidth(), getHeight());

		pCanvas.restore();
		super.onDraw(pCanvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseResources();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// An IllegalArgumentException during dispatch is printed and the event is reported as
		// unhandled, so the gesture is dropped instead of propagating the exception.
		try {
			return super.dispatchTouchEvent(pEvent);
		} catch (IllegalArgumentException pError) {
			pError.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent pEvent) {
		// Same guard: if the superclass throws, this view does not intercept the event.
		try {
			return super.onInterceptTouchEvent(pEvent);
		} catch (IllegalArgumentException pError) {
			pError.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		// Same guard: if the superclass throws, the touch event counts as not consumed.
		try {
			return super.onTouchEvent(pEvent);
		} catch (IllegalArgumentException pError) {
			pError.printStackTrace();
		}
		return false;
	}

	public void setupViews() {

	}

	public void onLayoutSize(int pWidth, int pHeight) {

	}

	public void drawForeground(Canvas pCanvas, int pWidth, int pHeight) {

	}

	public void setupData() {

	}

	public void readAttributes(AttributeSet pAttrs) {

	}

	public void setupListeners() {

	}

	public void setupAppearance() {

	}

	public void releaseResources() {
		
	}

	public int getInflateResourceId() {
		return -1;
	}

}
