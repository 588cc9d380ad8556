/*
 * Turns list scrolling and touch drags into calls on scrollListener. These cover direction
 * changes, scroll start and idle, and an over-scroll distance when the user drags past the top or
 * bottom edge or drags content that fits on screen. onScroll compares the first visible position
 * and its top offset with values saved on the previous call. dispatchTouchEvent keeps per-gesture
 * state that is reset on each ACTION_DOWN, and it still passes every event on to the normal list
 * handling. With no listener set, neither path does anything extra.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class DirectTrackingListView extends BasicListView
{
	protected enum OverScrollType
	{
		NONE, TOP, SCROLL, BOTTOM
	}
	
	/**
	 * Anchor Y for the gesture: the down point until an edge is reached, then the point where edge
	 * tracking began.
	 */
	protected int touchDownY;
	protected boolean isTouchTracking;
	protected boolean isDragging;
	protected int touchSlop;
	/**
	 * NONE means the content fits and stays set until the next ACTION_DOWN; TOP and BOTTOM mean an
	 * edge is reached; SCROLL means ordinary scrolling.
	 */
	protected OverScrollType overScrollType = OverScrollType.SCROLL;
	/**
	 * Top of the first child when a direction was last reported. It changes only once movement
	 * passes the slop, so small moves add up.
	 */
	protected int lastTop;
	protected int lastFirstVisible;
	
	public DirectTrackingListView(Context context)
	{
		this(context, null);
	}
	
	public DirectTrackingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (scrollListener == null) { return; }
		
		int curTop = 0;
		View firstView = this.getChildAt(0);
		if (firstView != null) {
			curTop = firstView.getTop();
		}
		
		// While the first item is unchanged, direction comes from its top offset. With slop 16,
		// lastTop -10 and curTop -30 the gap is 20, compareDirection returns 2 and onScrollDown
		// fires.
		if (firstVisibleItem == lastFirstVisible) {
			if (isBeyondSlop(lastTop, curTop)) {
				switch (compareDirection(lastTop, curTop)) {
					case 1: {
						scrollListener.onScrollUp();
						break;
					}
					case 2: {
						scrollListener.onScrollDown();
						break;
					}
				}
				lastTop = curTop;
			}
		} else if (firstVisibleItem < lastFirstVisible) {
			// A smaller first index means the list moved back toward its start; the top offset is
			// saved so later comparisons begin from here.
			scrollListener.onScrollUp();
			lastTop = curTop;
		} else {
			scrollListener.onScrollDown();
			lastTop = curTop;
		}
		lastFirstVisible = firstVisibleItem;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollListener == null) { return; }
		
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				scrollListener.onScrollIdle();
				break;
			}
			// Touch scrolling and fling are both reported as a start.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
				scrollListener.onScrollStart();
				break;
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (scrollListener == null) {
			return super.dispatchTouchEvent(ev);
		}
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownY = (int) ev.getY();
			isDragging = false;
			isTouchTracking = false;
			overScrollType = OverScrollType.SCROLL;
		}
		
		// Until the finger has moved touchSlop from the down point, events pass through with no
		// callbacks.
		if (isDragging == false) {
			float deltaY = Math.abs(touchDownY - ev.getY());
			boolean isBeyondTouchSlop = deltaY >= touchSlop;
			if (!isBeyondTouchSlop) {
				return super.dispatchTouchEvent(ev);
			}
			
			isDragging = true;
		}
		
		View firstView = this.getChildAt(0);
		if (ObjectUtils.isNull(firstView)) {
			return super.dispatchTouchEvent(ev);
		}
		
		View lastView = this.getChildAt(this.getChildCount() - 1);
		if (ObjectUtils.isNull(lastView)) {
			lastView = firstView;
		}
		
		int firstTop = firstView.getTop();
		int lastBottom = lastView.getBottom();
		// Every item is laid out and inside the view, so there is nothing to scroll and any drag
		// counts as over-scroll.
		if (getCount() <= this.getChildCount()
			&& firstTop >= 0
			&& lastBottom <= getHeight())
		{
			overScrollType = OverScrollType.NONE;
		}
		
		int topLimit = getPaddingTop();
		int bottomLimit = getHeight() - getPaddingTop();
		if (overScrollType != OverScrollType.NONE) {
			// At an edge, tracking goes on. Anywhere else, tracking resets and onOverScroll(0)
			// tells the listener the over-scroll has ended.
			if (getFirstVisiblePosition() == 0 && firstTop >= topLimit) {
				overScrollType = OverScrollType.TOP;
			} else if (getLastVisiblePosition() == getCount() - 1 && lastBottom <= bottomLimit) {
				overScrollType = OverScrollType.BOTTOM;
			} else {
				isTouchTracking = false;
				overScrollType = OverScrollType.SCROLL;
				scrollListener.onOverScroll(0);
				return super.dispatchTouchEvent(ev);
			}
		}
		
		// On first reaching an edge the anchor moves to the current Y, so distance counts from
		// there. An anchor of 460 and a move to 400 give onOverScroll(60); Math.abs drops the
		// sign.
		if (isTouchTracking == false) {
			isTouchTracking = true;
			touchDownY = (int) ev.getY();
		}
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				int diffY = touchDownY - (int) ev.getY();
				scrollListener.onOverScroll(Math.abs(diffY));
				break;
			}
			// Reached only while dragging at an edge or with content that fits, so a release
			// during ordinary scrolling does not call onTouchRelease.
			case MotionEvent.ACTION_UP: {
				scrollListener.onTouchRelease();
				break;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isBeyondSlop(float lastTop, float curTop)
	{
		return touchSlop < Math.abs(lastTop - curTop);
	}
	
	/** 1: content moved down, 2: content moved up, 0: no movement */
	private int compareDirection(float lastTop, float curTop)
	{
		if (lastTop < curTop) {
			return 1;
		} else if (lastTop > curTop) {
			return 2;
		} else {
			return 0;
		}
	}
}
