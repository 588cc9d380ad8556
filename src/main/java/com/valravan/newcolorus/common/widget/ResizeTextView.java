/*
 * Text view that keeps its text size as a whole number and sets it in pixels scaled by
 * ScreenScaler.scaleHeight. readAttributes supplies the size, 14 by default or when there are no
 * attrs. The setTextSize(float) override scales that size and each later one, and two helpers
 * switch the style to bold or bold italic.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BasicTextView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class ResizeTextView extends BasicTextView
{
	private int textSizeSp;
	
	public ResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ResizeTextView(Context context)
	{
		this(context, null);
	}
	
	@Override
	public void initialize(AttributeSet attrs)
	{
		super.initialize(attrs);
		// Applies the size read from the attributes, or the default if attrs was null, through the scaling
		// override below.
		setTextSize(this.textSizeSp);
	}
	
	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
		if (ObjectUtils.isNull(attrs)) { this.textSizeSp = 14; return; }
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.ResizeTextView);
		int textSize = a.getInt(0, 14);
		a.recycle();
		
		this.textSizeSp = textSize;
	}
	
	@Override
	public void setTextSize(float textSizeSp)
	{
		// Truncates before scaling, so 12.9 becomes 12; a call with an explicit unit bypasses this
		// override.
		this.textSizeSp = (int) textSizeSp;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.getInstance().scaleHeight(this.textSizeSp));
	}
	
	public void setBold()
	{
		// With a null typeface and a bold style, TextView uses the default family in bold.
		this.setTypeface(null, Typeface.BOLD);
	}
	
	public void setBoldItalic()
	{
		this.setTypeface(null, Typeface.BOLD_ITALIC);
	}
}
