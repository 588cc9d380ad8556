/*
 * Plugs the DAILY gallery type and the shared gallery_empty_message text into GalleryPage, which
 * builds its loader from getGalleryType and shows getEmptyMessage when nothing loads.
 */
package com.valravan.newcolorus.fragment.gallery;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.info.GalleryInfo;

/**
 * Daily gallery page fragment class.
 */
public class DefaultGalleryFragment extends GalleryPage {
	/**
	 * @return {@link DefaultGalleryFragment} instance.
	 */
	public static DefaultGalleryFragment newInstance() {
		return new DefaultGalleryFragment();
	}

	@Override
	protected GalleryInfo.GalleryType getGalleryType() {
		return GalleryInfo.GalleryType.DAILY;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.gallery_empty_message);
	}
}
