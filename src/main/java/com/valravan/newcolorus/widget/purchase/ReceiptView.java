/*
 * Shows a purchase receipt as a scrolling product list with a pinned section header laid over it.
 * setArtPackage flattens a package into one list in which each non-empty group, canvas sets first
 * and palettes second, is preceded by a synthetic header item marked one-time. setupProductList
 * hands that list to the adapter. On every scroll the listener binds the first visible item to the
 * pinned section view and, when the next header row reaches it, moves its top margin so the
 * incoming header appears to push the pinned one up.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ReceiptListAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.dto.shop.ArtPackageDetailProduct;

import java.util.ArrayList;

/**
 * <pre>
 * 파일명 : ReceiptView.java
 * 패키지 : com.valravan.newcolorus.widget.purchase
 * </pre>
 * <p><b>[구매 영수증 뷰]</b></p>
 */
public class ReceiptView extends BaseFrameLayout {

	/******************************
	* 변수
	******************************/
	/* 뷰 */
	private BasicListView productListView;
	/**
	 * Pinned header drawn over the list; its top margin is the only layout value the scroll
	 * listener changes.
	 */
	private ReceiptSectionView sectionView;

	/* 값 */
	private ArrayList<ArtPackageDetailProduct> products;
	
	/* 기타 */
	private ReceiptListAdapter adapter;
	
	
	
	/******************************
	* 초기화 함수
	******************************/
	public ReceiptView(Context context) {
		this(context, null);
	}
	
	public ReceiptView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}
	
	@Override
	public void initStyle() {
		super.initStyle();
	}
	
	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		
		/* 리스트 뷰 */
		productListView = (BasicListView)findViewById(R.id.receipt_basiclistview);
		
		/* 섹션 뷰 */
		sectionView = (ReceiptSectionView)findViewById(R.id.receipt_receiptsectionview);
	}
	
	/**
	 * Uses productListView, so it relies on initListeners having already looked it up.
	 */
	@Override
	public void initData() {
		super.initData();
		
		/* 패딩 */
		ScreenScaler.getInstance().setViewPaddingScaled(productListView, 0, 0, 0, 12);
	}
	
	@Override
	public void initViews() {
		super.initViews();
	}
	
	@Override
	public void updateSize(int width, int height) {
		super.updateSize(width, height);
	}
	
	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);
	}
	
	@Override
	public void onValueChanged(int percent) {
		super.onValueChanged(percent);
	}
	
	@Override
	public void releaseResources() {
		super.releaseResources();
	}
	
	
	
	/******************************
	* 일반
	******************************/
	/**
	 * 팩키지를 설정합니다.<p/>
	 * 
	 * @param artPackage 팩키지
	 */
	public void setArtPackage(ArtPackage artPackage) {
		// A null package leaves the previous list and adapter untouched.
		if(ObjectUtils.isNull(artPackage)) return;
		
		// Each call builds a fresh list; when both groups are null or empty it stays empty and the
		// adapter is still given it.
		products = new ArrayList<ArtPackageDetailProduct>();
		
		ArrayList<ArtPackageDetailProduct> canvasproducts = artPackage.getCanvasSetProducts();
		if(!ObjectUtils.isNull(canvasproducts) && canvasproducts.size() > 0) {
			// Synthetic header row: its one-time flag is what the scroll listener searches for to
			// find a section boundary, and its description carries the section title.
			ArtPackageDetailProduct canvasSet = new ArtPackageDetailProduct();
			canvasSet.setType(ArtPackageDetailProduct.ArtPackageDetailType.CANVAS_SET);
			canvasSet.setDescription(AndroidUtils.getString2(R.string.receipt_canvas_set_section));
			canvasSet.setOneTime(true);
			products.add(canvasSet);
			products.addAll(canvasproducts);
		}
		
		// Palettes follow canvas sets, so a package with both yields [canvas header, canvas
		// items..., palette header, palette items...].
		ArrayList<ArtPackageDetailProduct> paleteproducts = artPackage.getPaletteProducts();
		if(!ObjectUtils.isNull(paleteproducts) && paleteproducts.size() > 0) {
			ArtPackageDetailProduct paletee = new ArtPackageDetailProduct();
			paletee.setType(ArtPackageDetailProduct.ArtPackageDetailType.PALETTE);
			paletee.setDescription(AndroidUtils.getString2(R.string.receipt_palette_section));
			paletee.setOneTime(true);
			products.add(paletee);
			products.addAll(paleteproducts);
		}
		
		/* 레이아웃 */
		setupProductList();
	}
	
	/**
	 * 어댑터를 설정하거나 아이템을 갱신합니다.<p/>
	 */
	private void setupProductList() {
		// The adapter and scroll listener are created only on the first call; later calls only
		// swap the items, so the listener is never registered twice.
		if(ObjectUtils.isNull(adapter)) {
			adapter = new ReceiptListAdapter(products);
			productListView.setAdapter(adapter);
			
			productListView.setOnSimpleListener(new ItemClickListener() {
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
					/* 1회성 섹션 아이템 존재 여부 */
					boolean hasOneTimeItem = false;
					
					/* 1회성 섹션 아이템 인덱스 */
					int itemIndex = 1;
					
					// Starts at 1 because the first visible row is the one bound to the pinned
					// header, so only rows below it can be the next boundary. i also serves as the
					// child index in the list view, whose children are counted from the first
					// visible row.
					for (int i = 1; i < visibleItemCount; i++) {
						ArtPackageDetailProduct product = (ArtPackageDetailProduct) adapter.getItem(firstVisibleItem + i);
						
						if(product.isOneTime()) {
							hasOneTimeItem = true;
							itemIndex = i;
							break;
						}
					}
					
					/* 1회성 아이템을 찾았을 경우 */
					if(hasOneTimeItem) {
						
						/* 섹션 높이 */
						int sectionHeight = sectionView.getHeight();
						
						/* 1회성 아이템의 상단 */
						int itemTop = productListView.getChildAt(itemIndex).getTop();
						
						/* 섹션 거리 */
						int distance = sectionHeight - itemTop;
						
						/* 섹션 뷰의 상단 마진을 조정합니다. */
						FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)sectionView.getLayoutParams();
						
						/* 섹션 높이가 뷰의 상단을 침범한 경우 */
						if(itemTop < sectionHeight) {
							// Worked example: with a 60 px header and the next header row's top at
							// 40 px, distance is 20 and the top margin becomes -20, sliding the
							// pinned header up by exactly the overlap.
							fl.topMargin = -distance;
						} else {
							fl.topMargin = 0;
						}
						
						sectionView.setLayoutParams(fl);
					} else {
						// No boundary row is visible, so the pinned header rests at its normal
						// place.
						FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)sectionView.getLayoutParams();
						fl.topMargin = 0;
						sectionView.setLayoutParams(fl);
					}
					
					/* 첫번째 아이템 */
					ArtPackageDetailProduct firstArtPackageDetail = (ArtPackageDetailProduct) adapter.getItem(firstVisibleItem);
					
					/* 바인딩 */
					sectionView.bindProduct(firstArtPackageDetail);
				}
			});
		} else {
			// Existing adapter receives the newly built list.
			adapter.setItems(products);
		}
	}
	
	
	
	/******************************
	* 추상 함수
	******************************/
	/**
	 * 인플레이트할 레이아웃 리소스 아이디를 반환합니다.<p/>
	 * 
	 * @return 레이아웃 리소스 아이디
	 */
	@Override
	public int getInflateResourceId() {
		return R.layout.view_receipt;
	}


}
