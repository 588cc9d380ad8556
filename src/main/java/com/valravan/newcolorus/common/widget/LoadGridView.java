/*
 * Grid that asks simpleListener for more items as scrolling nears the end, guarded by three flags:
 * locked, loading and last. It starts locked, so no load fires until finishLoading or
 * setIsLock(false). Each load sets isLoading, and the caller clears it with finishLoading once
 * items arrive, or calls markLast to stop for good.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.valravan.newcolorus.common.basic.BaseGridView;

/**
 * 로드기능을 가진 GridView
 * 
 */
public class LoadGridView extends BaseGridView
{
	/** 마지막까지 내려왔다는것을 표식한다.(이 경우 OnLoad는 발생되지 않는다)*/
	private boolean isLast;
	/** 적재 중이다는것을 표식한다.(이 경우 OnLoad는 발생되지 않는다)*/
	private boolean isLoading;
	/** 잠그개를 지정한다.(이 경우 OnLoad는 발생되지 않는다) */
	private boolean isLocked = true;
	/** 외부에서 지정하는 로드 오프셋 값이다. */ 
	private int loadOffset;
	
	public LoadGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LoadGridView(Context context)
	{
		this(context, null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (simpleListener == null) { return; }
		if (isLocked) { return ; }
		if (isLast) { return ; }
		
		// 전체 항목의 2/3 지점에 도달하면 로드한다.
		boolean reachedBottom = (firstVisibleItem + visibleItemCount) >= Math.max(0, totalItemCount - totalItemCount / 3);
		if (reachedBottom) {
			if (isLoading) { return; }
			isLoading = true;
			simpleListener.onLoadMore();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		super.onScrollStateChanged(view, scrollState);
	}
	
	public void setIsLast(boolean isLast)
	{
		this.isLast = isLast;
	}
	
	public void setIsLoading(boolean isLoading)
	{
		this.isLoading = isLoading;
	}
	
	public void setIsLock(boolean isLock)
	{
		this.isLocked = isLock;
	}
	
	public void setLoadOffset(int loadOffset)
	{
		this.loadOffset = loadOffset;
	}
	
	public int getLoadOffset()
	{
		return this.loadOffset;
	}
	
	public void finishLoading()
	{
		isLoading = false;
		isLocked = false;
	}
	
	public void markLast()
	{
		isLast = true;
	}
}
