/*
 * A frame layout that inflates view_art_package and shows one art package as a card with an image,
 * a price icon, a title, a description, a colored left line and a purchased overlay. initListeners
 * finds the child views, initData resizes them with screen-scaled design units, and bindProduct
 * fills them from an ArtPackage. Both initData and bindProduct use the fields set in
 * initListeners. The other overrides only call the base class.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.dto.shop.ArtPackage;

public class ArtPackageView extends BaseFrameLayout
{
	// 이미지
	private LoadImageView productImage;

	// 값 아이콘
	private LoadImageView priceIcon;

	// 패키지 이름
	private ResizeTextView titleText;

	// 패키지 설명
	private ResizeTextView messageText;

	// 구매 정보 패널
	private RoundedCornerFrameLayout purchasedPanel;

	// 좌측 색깔 라인
	private View leftLine;

	// 패키지 커버
	private View purchaseCover;

	/*********************************************************************
	constructor
	 ********************************************************************/
	public ArtPackageView(Context context)
	{
		// Passes null attributes so both constructors share the same base setup path.
		this(context, null);
	}

	public ArtPackageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/*********************************************************************
	Initialize
	 ********************************************************************/
	@Override
	public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
	}

	@Override
	public int getInflateResourceId()
	{
		return R.layout.view_art_package;
	}

	@Override
	public void initStyle()
	{
		super.initStyle();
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
	public void initListeners()
	{
		super.initListeners();
		// Views are looked up here, not in initData, so these fields stay null until the base
		// class calls initListeners. initData and bindProduct dereference them and must not run
		// before it.
		productImage = (LoadImageView) findViewById(R.id.product_info_loadimageview_img);
		priceIcon = (LoadImageView) findViewById(R.id.product_info_loadimageview_price_icon);

		titleText = (ResizeTextView) findViewById(R.id.product_info_resizetextview_product_title);
		messageText = (ResizeTextView) findViewById(R.id.product_info_resizetextview_product_message);
		purchasedPanel = (RoundedCornerFrameLayout) findViewById(R.id.product_info_roundedcornerframelayout_purchased_panel);

		leftLine = findViewById(R.id.product_info_view_left_line);
		purchaseCover = findViewById(R.id.product_info_view_purchase_cover);
	}

	/*********************************************************************
	Set Data
	 ********************************************************************/
	@Override
	public void initData()
	{
		super.initData();

		// 레이아웃 사이즈에 대한 리사이징 설정
		ScreenScaler.getInstance().setViewSizeScaledHeight(purchasedPanel, ViewGroup.LayoutParams.WRAP_CONTENT, 53);
		// Sizes are in design units that the shared ScreenScaler converts to pixels. The panel
		// keeps WRAP_CONTENT in its first dimension and gets a scaled 53 in the other, and the
		// left line gets 8 and 80.
		ScreenScaler.getInstance().setViewSizeScaledHeight(leftLine, 8, 80);

		// Margin and padding values are also design units, scaled by the width or scaled factor
		// the method name gives, not raw pixels.
		ScreenScaler.getInstance().setViewMarginScaledWidth(priceIcon, 0, 0, 22, 16);
		ScreenScaler.getInstance().setViewMarginScaledWidth(messageText, 0, 8, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(leftLine, 0, 0, 16, 0);
		// The info panel has no field of its own. It is looked up inline because it is only padded
		// here and never updated later.
		ScreenScaler.getInstance().setViewPaddingScaled(findViewById(R.id.product_info_linearlayout_product_info_panel), 22, 14, 22, 30);
		ScreenScaler.getInstance().setViewPaddingScaled(purchasedPanel, 18, 0, 18, 0);
	}

	/*********************************************************************
	View Update Logic
	 ********************************************************************/
	@Override
	public void initViews()
	{
		super.initViews();
	}

	@Override
	public void updateSize(int width, int height)
	{
		super.updateSize(width, height);
	}

	/*********************************************************************
	Drawing Logic
	 ********************************************************************/
	@Override
	public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);
	}

	/*********************************************************************
	Actions
	 ********************************************************************/
	@Override
	public void onValueChanged(int value)
	{
		super.onValueChanged(value);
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
	public void bindProduct(ArtPackage artPackage)
	{
		// A null package returns early and leaves the views showing whatever was bound before.
		if(ObjectUtils.isNull(artPackage))
		{
			return;
		}

		// The product image fills the parent width at 98 units high, and the icon is 140 by 157.
		// Both are center-cropped through the loader's builder chain, which ends in apply().
		productImage.loadResource(artPackage.getUnlockPrice()).sizeRes(ViewGroup.LayoutParams.MATCH_PARENT, 98).centerCrop().apply();
		priceIcon.loadResource(artPackage.getProductLimit()).sizeRes(140, 157).centerCrop().apply();
		// The title comes from a string resource id, while the description text is built by the
		// package itself.
		titleText.setText(AndroidUtils.getString2(artPackage.getTitleResId()));
		messageText.setText(artPackage.buildDescription());
		// The value from getCount is passed to AndroidUtils.getColor as a color resource to tint
		// the left line.
		leftLine.setBackgroundColor(AndroidUtils.getColor(artPackage.getCount()));

		// An owned package shows both the purchased panel and the cover. Otherwise both are GONE
		// and take no layout space. Every bind sets both views, so a view reused for another
		// package does not keep the last state.
		purchasedPanel.setVisibility(artPackage.isHaveYn() ? VISIBLE : GONE);
		purchaseCover.setVisibility(artPackage.isHaveYn() ? VISIBLE : GONE);
	}
}
