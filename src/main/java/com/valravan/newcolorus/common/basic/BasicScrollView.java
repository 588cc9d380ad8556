/*
 * Base ScrollView that can inflate its own layout, runs setup hooks from its constructor and
 * reports the vertical scroll offset to an optional ItemClickListener. Overscroll effects and
 * scroll bars are forced off. Focus changes in children do not scroll the view.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BasicScrollView extends ScrollView implements ViewStats {

	/**
	 * Optional receiver of the new vertical offset; when it is null, nothing is forwarded.
	 */
	protected ItemClickListener scrollListener;

	public BasicScrollView(Context pContext) {
		this(pContext, null);
	}

	public BasicScrollView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		// Hooks run inside the constructor, before subclass field initializers.
		initialize(pAttrs);
	}

	public void initialize(AttributeSet pAttrs) {
	      // Returns before inflating or running any hook when there is no context.
	      if (ObjectUtils.isNull(getContext())) {
	            return;
	        }
		if (hasInflateResource() == true) {
			// Inflates into this ScrollView, which accepts only one direct child, so the layout
			// needs a single root.
			inflate(getContext(), getInflateResourceId(), this);
		}
		setupAppearance();
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
	}

	@Override
	public boolean isShown() {
		return false;
	}

	@Override
	public void setOverScrollMode(int pOverScrollMode) {
		// Each of these setters ignores its argument, so overscroll effects and scroll bars stay
		// off.
		super.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean pVerticalScrollBarEnabled) {
		super.setVerticalScrollBarEnabled(false);
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean pHorizontalScrollBarEnabled) {
		super.setHorizontalScrollBarEnabled(false);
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
	protected void onScrollChanged(int pX, int pY, int pOldX, int pOldY) {
		super.onScrollChanged(pX, pY, pOldX, pOldY);

		if (!ObjectUtils.isNull(scrollListener)) {
			// Only the new y offset is passed on; x and the old values are dropped.
			scrollListener.onScrollChanged(pY);
		}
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

	private boolean hasInflateResource() {
		return getInflateResourceId() != -1;
	}

	public void setOnSimpleListener(ItemClickListener pListener) {
		scrollListener = pListener;
	}


	@Override
	public void requestChildFocus(View pChild, View pFocused) {

	}
}
