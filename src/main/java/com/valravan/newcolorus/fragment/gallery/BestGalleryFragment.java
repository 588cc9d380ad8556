/*
 * Supplies the BEST gallery type and the shared gallery_empty_message text to GalleryPage, which
 * does all the loading and display; newInstance just calls the no-argument constructor.
 */
package com.valravan.newcolorus.fragment.gallery;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.info.GalleryInfo;

/**
 * Best gallery page fragment class.
 */
public class BestGalleryFragment extends GalleryPage {

	/**
	 * @return {@link BestGalleryFragment} instance.
	 */
	public static BestGalleryFragment newInstance() {
		return new BestGalleryFragment();
	}

	@Override
	protected GalleryInfo.GalleryType getGalleryType() {
		return GalleryInfo.GalleryType.BEST;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.gallery_empty_message);
	}
}
