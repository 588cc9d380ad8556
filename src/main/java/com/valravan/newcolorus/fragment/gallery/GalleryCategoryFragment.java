/*
 * Shows the gallery categories from GameDatabase in a list with an extra first entry. On a tap it
 * stores the chosen category's seq in AppPreferences and opens the gallery page. initData fills
 * categories, and setupAdapter hands that list to the adapter, creating the adapter once and
 * refreshing it on later calls. bindViews must have set categoryList before setupViews runs. Going
 * back, or hiding this page, also opens the gallery page.
 */
package com.valravan.newcolorus.fragment.gallery;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GalleryCategoryAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;

import java.util.ArrayList;

/**
 * Gallery category list page.
 */
public class GalleryCategoryFragment extends MainPageFragment {

	private BasicListView categoryList;
	private GalleryCategoryAdapter categoryAdapter;

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_gallery_category;
	}

	@Override
	public void initData() {
		super.initData();

		try {
			// Replaces the empty list made at construction; if the database call throws, the catch
			// leaves categories as it was, so the list shows without the extra entry.
			categories = GameDatabase.getInstance().getLibraryList();

			// Synthetic first entry with seq 0, the same value GalleryPage's galleryCategory holds
			// before startLoader reads the preference.
			Library category = new Library();
			category.setSeq(0);
			category.setTitle("gallery_category_all");
			category.setColorCode("#fb6e52");
			categories.add(0, category);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);

		setupAdapter();
	}

	@Override
	public void bindViews(View rootView) {
		super.bindViews(rootView);

		categoryList = (BasicListView) rootView.findViewById(R.id.gallery_category_basiclistview);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);

		ScreenScaler.getInstance().setViewMarginScaledWidth( categoryList, 0, 116, 0, 0 );
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);
	}

	@Override
	public void onSubTabSelected(int position) {

	}

	@Override
	public void onBack() {
		try {
			openPage(MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder()
				.withTitle( getString( R.string.main_tab_gallery ) )
				.withFilter()
				.useBackStack());
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHidden() {
		// Hiding does the same navigation as back, so the gallery page opens whenever this page
		// leaves the screen.
		onBack();
	}

	@Override
	public void onShown() {

	}

	@Override
	public void onScrollStateChanged(int position, int offset, boolean reachEnd) {

	}

	@Override
	public void onScreenEvent(UserRank data) {

	}

	@Override
	public void onMoneyClicked(MoneyInfo.MoneyType type) {

	}

	private ArrayList<Library> categories = new ArrayList<>();

	private void setupAdapter() {

		if ( ObjectUtils.isNull( categoryAdapter ) ) {
			categoryAdapter = new GalleryCategoryAdapter(categories);
			categoryAdapter.setListener(new ItemClickListener<Library>() {
				@Override
				public void onItemClick(Library category, int position) {

					// Saved before the page opens so that a GalleryPage started afterwards reads
					// this seq in startLoader.
					AppPreferences.setGalleryCategory( category.getSeq() );

					try {
						openPage( MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder()
							.withTitle( getString( R.string.main_tab_gallery ) )
							.withFilter()
							.useBackStack());
					} catch ( Throwable e ) {
						e.printStackTrace();
					}
				}
			});
			categoryList.setAdapter( categoryAdapter );
		} else {
			categoryAdapter.setItems(categories);
		}

	}

}
