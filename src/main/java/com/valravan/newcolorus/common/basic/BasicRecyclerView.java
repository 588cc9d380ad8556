/*
 * Base RecyclerView that disables the item view cache, runs setup hooks from its constructor and
 * offers OPEN and WORKING checks on its state field. Drawing and detach go through the same hooks
 * as the other Basic views.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.impl.ViewStats;

public class BasicRecyclerView extends RecyclerView implements ViewStats {

	protected Stats state;

	public BasicRecyclerView(Context pContext) {
		this(pContext, null);
	}

	public BasicRecyclerView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		this.state = Stats.NONE;
		// Hooks run inside the constructor, before subclass field initializers.
		initialize(pAttrs);
	}

	public void initialize(AttributeSet pAttrs) {
		// With a cache size of 0, views scrolled off screen go straight to the recycled pool, so
		// returning items are always rebound by the adapter.
		setItemViewCacheSize(0);
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
		// Appearance is set last here, after listeners, unlike in the other Basic views.
		setupAppearance();
	}

	@Override
	public boolean isShown() {
		return state == Stats.OPEN;
	}

	public boolean isWorking() {
		return state == Stats.WORKING;
	}

	@Override
	public void onDraw(Canvas pCanvas) {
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
