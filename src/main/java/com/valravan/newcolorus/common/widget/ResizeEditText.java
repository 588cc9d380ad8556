/*
 * Edit text that keeps its text size as a whole number and applies it in pixels after scaling by
 * ScreenScaler.scaleHeight. readAttributes stores the size, 14 by default or when there are no
 * attrs. The setTextSize(float) override then turns every later size change into a scaled pixel
 * size.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BaseEditText;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class ResizeEditText extends BaseEditText
{
	private int textSizeSp;
	
	public ResizeEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ResizeEditText(Context context)
	{
		this(context, null);
	}

	@Override
	public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
		// Applies the size read from the attributes, or the default if attrs was null, through the scaling
		// override below.
		setTextSize(this.textSizeSp);
	}
	
	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
		if (ObjectUtils.isNull(attrs)) { this.textSizeSp = 14; return; }
		
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.ResizeEditText);
		int textSize = a.getInt(0, 14);
		a.recycle();
		
		this.textSizeSp = textSize;
	}
	
	@Override
	public void setTextSize(float textSizeSp)
	{
		// The fraction is dropped, so 14.7 is stored and scaled as 14. The two-argument
		// setTextSize is not overridden and skips this scaling.
		this.textSizeSp = (int) textSizeSp;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.getInstance().scaleHeight(this.textSizeSp));
	}
}
