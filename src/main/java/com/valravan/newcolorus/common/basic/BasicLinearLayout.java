/*
 * Base LinearLayout that can inflate its own layout and then runs setup hooks from its
 * constructor. It also offers drawing hooks and a hook that releases resources on detach.
 * Subclasses return a layout id from getInflateResourceId and override the hooks they need. onDraw
 * calls onLayoutSize and drawForeground on every frame.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BasicLinearLayout extends LinearLayout implements ViewStats {

	protected Stats state;

	public BasicLinearLayout(Context pContext) {
		this(pContext, null);
	}

	public BasicLinearLayout(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		// initialize runs inside the constructor, so overridden hooks execute before any subclass
		// field initializers.
		state = Stats.NONE;
		initialize(pAttrs);
	}

	public void initialize(AttributeSet pAttrs) {
		if (ObjectUtils.isNull(getContext())) {
			// With no context, nothing is inflated and no hook runs.
			return;
		}
		if (hasInflateLayout() == true) {
			inflate(getContext(), getInflateResourceId(), this);
		}
		// ViewGroups skip onDraw by default; clearing the flag lets onDraw and drawForeground run.
		setWillNotDraw(false);
		setupAppearance();
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
	}

	@Override
	public boolean isShown() {
		// True only in the OPEN state, whatever the view's real visibility.
		return state == Stats.OPEN;
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// save and restore undo any transform or clip made in drawForeground before the standard
		// drawing, which lands on top.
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
		// -1 means there is no layout to inflate.
		return -1;
	}

	public void setColorFilter(int pColor) {
		if (ObjectUtils.isNull(getBackground()) == false) {
            // White removes the tint; any other colour recolours the background but keeps its
            // alpha (SRC_IN), and mutate keeps the change off other views that share the drawable.
            if (pColor == Color.WHITE) {
                getBackground().mutate().setColorFilter((ColorFilter) null);
            } else {
                getBackground().mutate().setColorFilter(pColor, PorterDuff.Mode.SRC_IN);
            }
		}
	}

	private boolean hasInflateLayout() {
		return getInflateResourceId() != -1;
	}

}
