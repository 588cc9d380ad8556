/*
 * Reports to scrollListener, on every scroll, an estimated maximum scroll offset and the current
 * offset in pixels.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class ScrollTrackingListView extends BasicListView
{
	public ScrollTrackingListView(Context context)
	{
		this(context, null);
	}
	
	public ScrollTrackingListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (ObjectUtils.isNull(scrollListener)) { return; }
		
		int maxBottom = 0;
		int scrollPosY = 0;
		
		// Estimates positions assuming every row has the height of the first visible child.
		View firstChild = this.getChildAt(0);
		if (!ObjectUtils.isNull(firstChild)) {
			// With 100-pixel rows, 50 items and an 800-pixel view, maxBottom is 4200; first
			// position 3 with top -40 gives scrollPosY 340. Content shorter than the view makes
			// maxBottom negative, and with no children both values stay 0.
			maxBottom = (firstChild.getHeight() * totalItemCount) - getHeight();
			scrollPosY = firstChild.getHeight() * getFirstVisiblePosition() - firstChild.getTop();
		}
		
		scrollListener.onScrollChanged(maxBottom, scrollPosY);
	}
}
