package com.valravan.newcolorus.common.animation;

import android.view.View;
import android.widget.AbsListView;

/**
 * Item click and scroll listener of the adapters and list views. No-op implementation so
 * callers override only the callbacks they need.
 */
public abstract class ItemClickListener<T> {

	/**
	 * AdapterS call this with the row's data item; AchievementAdapter calls it from the reward
	 * button.
	 */
	public void onItemClick(T item, int position) {

	}

	/**
	 * For callers that pass the clicked view instead of the data item.
	 */
	public void onItemClick(View view, int position) {

	}

	public void onPositionClick(int position) {

	}

	public void onClick() {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void onScrollChanged(int scrollY) {

	}

	public void onScrollChanged(int maxBottom, int scrollY) {

	}

	public void onScrollUp() {

	}

	public void onScrollDown() {

	}

	public void onScrollIdle() {

	}

	public void onScrollStart() {

	}

	public void onOverScroll(int distance) {

	}

	public void onTouchRelease() {

	}

	public void onLoadMore() {

	}

}
