/*
 * Base TextView that drops font padding and runs setup hooks from its constructor. It shares the
 * onLayoutSize and drawForeground drawing hooks with the other Basic views and adds a background
 * tint helper.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BasicTextView extends TextView implements ViewStats {
	
	protected Stats state;

	public BasicTextView(Context pContext) {
		this(pContext, null);
	}

	public BasicTextView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		state = Stats.NONE;
		// Hooks run inside the constructor, before subclass field initializers.
		initialize(pAttrs);
	}

	public void initialize(AttributeSet pAttrs) {
		// Without font padding, the view's height follows the text's line height rather than
		// including the font's extra top and bottom space.
		setIncludeFontPadding(false);
		setupAppearance();
		readAttributes(pAttrs);
		setupViews();
		setupData();
		setupListeners();
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// drawForeground draws beneath the text, and the restore undoes its canvas changes before
		// super draws the text.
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
	
	public void setColorFilter(int pColor) {
		if (ObjectUtils.isNull(getBackground()) == false) {
	        // White clears the tint; any other colour recolours the background but keeps its alpha
	        // (SRC_IN), and mutate keeps other views that share the drawable unchanged.
	        if (pColor == Color.WHITE) {
	        	getBackground().mutate().setColorFilter((ColorFilter)null);
	        } else {
	        	getBackground().mutate().setColorFilter(pColor, PorterDuff.Mode.SRC_IN);
	        }
        }
    }

}
