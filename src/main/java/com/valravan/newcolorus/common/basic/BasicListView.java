/*
 * Base ListView that runs setup hooks from its constructor and forwards scroll events to an
 * optional ItemClickListener. It also pins several display settings. Overscroll effects, scroll
 * bars and header and footer dividers are forced off, whatever value callers pass. Drawing goes
 * through the same onLayoutSize and drawForeground hooks as the other Basic views.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BasicListView extends ListView implements AbsListView.OnScrollListener, ViewStats {

	protected Stats state;

	/**
	 * Optional receiver for onScroll, set through setOnSimpleListener; it may stay null.
	 */
	protected ItemClickListener scrollListener;

	public BasicListView(Context pContext) {
		this(pContext, null);
	}

	public BasicListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		state = Stats.NONE;
		// Hooks run inside the constructor, before subclass field initializers.
		initialize(pAttrs);
	}

	@Override
	public void setSelectionFromTop(int position, int y) {
		super.setSelectionFromTop(position, y);
	}


	public void initialize(AttributeSet pAttrs) {
		setupAppearance();
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
	}

	public void setupListeners() {
		// Registers this view as its own scroll listener; a subclass that overrides setupListeners
		// without calling super loses the scroll forwarding.
		setOnScrollListener(this);
	}

	@Override
	public boolean isShown() {
		return state == Stats.OPEN;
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

	public void setupAppearance() {

	}

	public void releaseResources() {
		
	}

	public int getInflateResourceId() {
		return -1;
	}

	@Override
	public void setOverScrollMode(int mode) {
		// Ignores mode and always turns overscroll effects off.
		super.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean pEnabled) {
		// Argument ignored; the scroll bars stay off.
		super.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean pEnabled) {
		super.setHorizontalScrollBarEnabled(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		// Does nothing when no listener is set.
		if (!ObjectUtils.isNull(scrollListener)) {
			scrollListener.onScroll(pView, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
		}
	}

	@Override
	public void setHeaderDividersEnabled(boolean pHeaderDividersEnabled) {
		// Both divider setters ignore their argument, so header and footer dividers are always
		// off.
		super.setHeaderDividersEnabled(false);
	}

	@Override
	public void setFooterDividersEnabled(boolean pFooterDividersEnabled) {
		super.setFooterDividersEnabled(false);
	}

	public void setOnSimpleListener(ItemClickListener pListener) {
		scrollListener = pListener;
	}
}
