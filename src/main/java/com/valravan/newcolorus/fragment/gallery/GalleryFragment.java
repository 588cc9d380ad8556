/*
 * Hosts the gallery tabs and a ViewPager whose GalleryTypePagerAdapter holds the gallery pages. It
 * forwards sub-tab, scroll and screen events to that adapter along with the pager. bindViews must
 * run before setupViews, which ties the tab strip to the pager and then builds the pager. The
 * selected page index is saved to TabInfo on every change and restored when the pager is built.
 * releaseCache drops the adapter, so each forwarder checks it for null first.
 */
package com.valravan.newcolorus.fragment.gallery;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GalleryTypePagerAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.tab.GalleryLineTab;

/**
 * Gallery main page class.
 * <p/>
 * Shows one pager page per gallery type.
 * <p/>
 */
public class GalleryFragment extends MainPageFragment {
	private GalleryLineTab lineTab;
	private ViewPager viewPager;

	private GalleryTypePagerAdapter pagerAdapter;

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_gallery;
	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);

		setupTabs();
		setupPager();
	}

	@Override
	public void bindViews(View rootView) {
		super.bindViews(rootView);

		lineTab = (GalleryLineTab) rootView.findViewById(R.id.gallery_gallerylinetab);
		viewPager = (ViewPager) rootView.findViewById(R.id.gallery_viewpager);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);

		ScreenScaler.getInstance().setViewSizeScaledHeight( lineTab, -1, 92 );
		ScreenScaler.getInstance().setViewMarginScaledWidth( lineTab, 0, 116, 0, 0 );
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);
	}

	@Override
	public void releaseCache() {
		// Detach before dropping the reference so the pager holds no adapter; the event forwarders
		// below then see null and do nothing.
		viewPager.setAdapter(null);
		pagerAdapter = null;

		super.releaseCache();
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onSubTabSelected(int position) {
		if (!ObjectUtils.isNull(pagerAdapter)) {
			pagerAdapter.updateAllPages( viewPager, position );
		}
	}

	@Override
	public void onShown() {
		try {
			// Opens the category page each time this page is shown; that page reopens this one
			// after a pick or back.
			openPage( MainFragmentManager.MainPage.GALLERY_CATEGORY, new PageTransactionBuilder()
				.withClose()
				.withTitle( getString( R.string.gallery_category ) ) );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHidden() {

	}

	@Override
	public void onScrollStateChanged(int position, int offset, boolean reachEnd) {
		if ( !ObjectUtils.isNull( pagerAdapter ) ) {
			pagerAdapter.updateRange( viewPager, position, offset, reachEnd );
		}
	}

	@Override
	public void onScreenEvent(UserRank data) {
		if ( !ObjectUtils.isNull( pagerAdapter ) ) {
			pagerAdapter.setUserRank( viewPager, data );
		}
	}

	@Override
	public void onMoneyClicked(MoneyInfo.MoneyType type) {

	}

	@Override
	public void onResume() {
		super.onResume();

		GA.trackScreen(GA.GAScreen.SCREEN_GALLERY);
	}

	private void setupTabs() {
		String[] tabs = getResources().getStringArray(R.array.gallery_tab);
		lineTab.setup(viewPager, tabs, ContextCompat.getColor(getContext(), R.color.gallery_tab_line));
	}

	private void setupPager() {
		pagerAdapter = new GalleryTypePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// ViewPager keeps this many pages on each side of the current one; with, say, three
		// gallery types the limit is 2, so from any page the other two stay created.
		viewPager.setOffscreenPageLimit( GalleryInfo.GalleryType.values().length - 1);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Saved first so a rebuilt pager returns to this page.
				TabInfo.setTabValue(TabInfo.TabType.GALLERY, position);
				pagerAdapter.refreshPage(viewPager, position);
			}
		});
		int tab = TabInfo.getTabValue(TabInfo.TabType.GALLERY);
		// The first page does not fire onPageSelected, so refresh it directly
		if (tab == 0) {
			pagerAdapter.refreshPage(viewPager, tab);
		} else {
			// Moving from page 0 to a saved index fires onPageSelected, which saves the index
			// again and refreshes that page; e.g. saved tab 2 ends with page 2 shown and
			// refreshed.
			viewPager.setCurrentItem( tab );
		}
	}
}
