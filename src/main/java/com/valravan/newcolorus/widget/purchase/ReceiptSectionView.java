/*
 * A vertical linear layout that inflates view_receipt_section and shows one receipt section: a
 * title next to a divider, on the receipt background color. initialize sets the orientation and
 * background. setupViews finds the title view, setupData scales the divider and the title margins,
 * and bindProduct writes a product's description into the title. The other overrides only call the
 * base class, so each section holds no state beyond its title view.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.shop.ArtPackageDetailProduct;

public class ReceiptSectionView extends BasicLinearLayout
{
	// 영수증 구분 타이틀
	private ResizeTextView sectionTitle;

	/*********************************************************************
	constructor
	 ********************************************************************/
	public ReceiptSectionView(Context context)
	{
		// Passes null attributes so code-built and XML-built instances share one setup path.
		this(context, null);
	}

	public ReceiptSectionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/*********************************************************************
	Initialize
	 ********************************************************************/
	@Override
	public void initialize(AttributeSet attrs)
	{
		super.initialize(attrs);
		// Orientation is set in code, so the children stack vertically whatever the layout
		// resource declares at its root.
		setOrientation(VERTICAL);
		// Every section gets the same receipt background color.
		setBackgroundColor(AndroidUtils.getColor(R.color.receipt_bg));
	}

	@Override
	public int getInflateResourceId()
	{
		return R.layout.view_receipt_section;
	}

	@Override
	public void setupAppearance()
	{
		super.setupAppearance();
	}

	/*********************************************************************
	Settings
	 ********************************************************************/

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	/*********************************************************************
	Initialize Views and Events
	 ********************************************************************/
	@Override
	public void setupViews()
	{
		super.setupViews();
		// The title view is looked up here, so bindProduct must not run before setupViews.
		sectionTitle = (ResizeTextView) findViewById(R.id.receipt_section_resizetextview_section);
	}

	/*********************************************************************
	Set Data
	 ********************************************************************/
	@Override
	public void setupData()
	{
		super.setupData();
		// The divider has no field. It is looked up and sized only here, full width and 2 design
		// units high after scaling.
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.receipt_section_view_divider), ViewGroup.LayoutParams.MATCH_PARENT, 2);
		// Uses the sectionTitle field, so setupData depends on setupViews having run first, or
		// this call would receive null.
		ScreenScaler.getInstance().setViewMarginScaledWidth(sectionTitle, 0, 22, 0, 10);
	}

	/*********************************************************************
	View Update Logic
	 ********************************************************************/
	@Override
	public void setupListeners()
	{
		super.setupListeners();
	}

	@Override
	public void onLayoutSize(int width, int height)
	{
		super.onLayoutSize(width, height);
	}

	/*********************************************************************
	Drawing Logic
	 ********************************************************************/
	@Override
	public void drawForeground(Canvas canvas, int width, int height)
	{
		super.drawForeground(canvas, width, height);
	}

	/*********************************************************************
	Releases
	 ********************************************************************/
	@Override
	public void releaseResources()
	{
		super.releaseResources();
	}

	/*********************************************************************
	Settings
	 ********************************************************************/
	public void bindProduct(ArtPackageDetailProduct product)
	{
		// A null product returns early and leaves the previous title text in place.
		if(ObjectUtils.isNull(product))
		{
			return;
		}

		// Only the product's description is shown, so its other fields do not affect this view.
		sectionTitle.setText(product.getDescription());
	}
}
