/*
 * Hosts the shop's three tabs (PASS, CASH, PACKAGE) in a view pager driven by a line tab. The
 * starting tab comes from an explicit ShopType if one was set, otherwise from a MoneyType,
 * otherwise from the tab index last saved in TabInfo. Every page change updates that saved index.
 * Purchase outcomes from the pages are forwarded to an optional ShopCallback, and an
 * insufficient-money report switches to the matching tab.
 */
package com.valravan.newcolorus.fragment.shop;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ShopPagerAdapter;
import com.valravan.newcolorus.common.basic.BasicViewPager;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.widget.tab.ShopLineTab;

/**
 * 상점 Fragment
 */

public class ShopFragment extends MainPageFragment {
	// UI
	private BasicViewPager viewPager;
	private ShopLineTab shopLineTab;
	// Value
	private ShopType shopType;
	private MoneyType moneyType;
	private ShopPagerAdapter pagerAdapter;
	// Listener
	private ShopCallback callback;

	// Public Method

	@Override
	public void initData() {
		super.initData();
		// An explicit setShopType wins over setMoneyType. Either must be called before initData to
		// affect the first tab shown.
		if(ObjectUtils.isNull(shopType))
			shopType = shopTypeFor(moneyType);
	}

	@Override
	public void setupViews(View view) {
		super.setupViews(view);
		// Tabs are set up before the adapter is attached in setupPager.
		initTabs();
		setupPager();
	}

	@Override
	public void bindViews(View view) {
		super.bindViews(view);
		viewPager = (BasicViewPager) view.findViewById(R.id.shop_basicviewpager);
		shopLineTab = (ShopLineTab)view.findViewById(R.id.shop_shoplinetab);
	}

	@Override
	public void initListeners(View view) {
		super.initListeners(view);
		ScreenScaler.getInstance().setViewSizeScaledHeight(shopLineTab, -1, 92);
		ScreenScaler.getInstance().setViewMarginScaledWidth(shopLineTab, 34, 116, 34, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(viewPager, 0, 0, 0, 58);
	}

	@Override
	public void initExtras(View view) {
		super.initExtras(view);
	}

	@Override
	public void releaseCache() {
		super.releaseCache();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_shop;
	}

	@Override
	public void onMoneyClicked(MoneyType type) {
		// viewPager is null until bindViews, so money clicks before then are ignored.
		if(!ObjectUtils.isNull(viewPager))
			viewPager.setCurrentItem(shopTypeFor(type).ordinal());
	}

	@Override
	public void onResume() {
		super.onResume();
		GA.trackScreen(GA.GAScreen.SCREEN_SHOP);
	}

	/**
	 * 상점 콜백 등록
	 * @param callback ShopCallback
	 */
	public void setCallback(ShopCallback callback) {
		this.callback = callback;
	}

	/**
	 * 상점탭 타입 변경
	 * @param shopType ShopType
	 */
	public void setShopType(ShopType shopType) {
		this.shopType = shopType;
	}

	/**
	 * 상점 탭 타입 변경(머니타입 사용)
	 * @param moneyType MoneyType
	 */
	public void setMoneyType(MoneyType moneyType) {
		this.moneyType = moneyType;
	}

	// Private Method
	private void setupPager() {
		// viewPager
		pagerAdapter = new ShopPagerAdapter(getChildFragmentManager(), new ShopManageFragment.ShopCallback() {
            @Override
            public void onPurchaseResult(boolean isPurchased) {
				// The outer callback is optional; purchases still complete when setCallback was never
				// called.
				if(!ObjectUtils.isNull(callback))
					callback.onResult(isPurchased);
            }

			@Override
			public void onPurchaseCancelled() {
				if(!ObjectUtils.isNull(callback))
					callback.onComplete();
			}

			@Override
			public void onInsufficientMoney(MoneyType type) {
				viewPager.setCurrentItem(shopTypeFor(type).ordinal());
			}
		});
		viewPager.setAdapter(pagerAdapter);
		// A limit of values().length - 1, here 2, keeps every other page alive while one is shown.
		viewPager.setOffscreenPageLimit(ShopType.values().length-1);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				// Saving the page index lets a later shopTypeFor call with no money type reopen
				// this tab.
				TabInfo.setTabValue(TabInfo.TabType.SHOP, position);
			}
		});

		// The enum ordinal is used as the page index, so PASS opens page 0, CASH page 1 and
		// PACKAGE page 2.
		viewPager.setCurrentItem(shopType.ordinal());
	}

	/**
	 * 상점 탭 초기화
	 */
	private void initTabs() {
		String[] tab = getResources().getStringArray(R.array.shop_tab);
		shopLineTab.setup(viewPager, tab, ContextCompat.getColor(getContext(), R.color.shop_tab_line));
	}

	@Override
	public void onSubTabSelected(int position) {
	}

	@Override
	public void onScreenEvent(UserRank event) {
	}

	@Override
	public void onScrollStateChanged(int state, int xOffset, boolean isViewChanged) {
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onBack() {
	}

	/**
	 * JEWEL or GOLD map to CASH, and any other non-null type maps to PACKAGE; for example, HEART
	 * gives PACKAGE. A null type falls back to the saved tab index, which must be 0 to 2 or the
	 * values() lookup throws. PASS is reached only through that index or setShopType.
	 */
	private ShopType shopTypeFor(MoneyType moneyType) {
		return !ObjectUtils.isNull(moneyType) ? moneyType == MoneyType.JEWEL || moneyType == MoneyType.GOLD ?
				ShopType.CASH : ShopType.PACKAGE : ShopType.values()[TabInfo.getTabValue(TabInfo.TabType.SHOP)];
	}

	/**
	 * onResult relays each page's purchase result, while onComplete is what a cancelled purchase
	 * triggers.
	 */
	public interface ShopCallback {
		void onResult(boolean isPurchased);
		void onComplete();
	}
	// Inner Class
	public enum ShopType {
		// 구독 Type
		PASS,
		// 구매 Type
		CASH,
		// 패키지 Type
		PACKAGE
	}
}
