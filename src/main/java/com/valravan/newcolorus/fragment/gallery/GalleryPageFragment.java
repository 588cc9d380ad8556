package com.valravan.newcolorus.fragment.gallery;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.widget.gallery.GalleryDetailView;

/**
 * Gallery detail page fragment class.
 * <p/>
 * This fragment hosts a {@link com.valravan.newcolorus.widget.gallery.GalleryDetailView}.
 * <p/>
 */
public class GalleryPageFragment extends BaseFragment {

	private GalleryInfo.GalleryDetailType detailType;
	private GalleryItem galleryItem;
	private PaletteManager paletteManager;
	private ItemListener listener;
	private boolean isOwner;

	private GalleryDetailView detailView;

	/**
	 * Create {@link GalleryPageFragment} object includes necessary parameters.
	 * <p/>
	 * @param type Detail page type.
	 * @param item Selected gallery item.
	 * @param paletteManager Manager passed to the detail view.
	 * @param isOwner Owner flag passed to the detail view.
	 * @param listener Listener for gallery item events.
	 * @return {@link GalleryPageFragment} instance.
	 */
	public static GalleryPageFragment create(GalleryInfo.GalleryDetailType type, GalleryItem item, PaletteManager paletteManager, boolean isOwner, ItemListener listener) {
		// Values are stored in fields rather than arguments, so they are lost if the system
		// recreates the fragment.
		GalleryPageFragment pageFragment = new GalleryPageFragment();
		pageFragment.setDetailType( type );
		pageFragment.setGalleryItem( item );
		pageFragment.setPaletteManager( paletteManager );
		pageFragment.setOwner( isOwner );
		pageFragment.setListener( listener );
		return pageFragment;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_gallery_detail;
	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);

		// bindViews must have run before this, otherwise detailView is still null.
		detailView.bindGallery(detailType, galleryItem, paletteManager, isOwner);
	}

	@Override
	public void bindViews(View rootView) {
		super.bindViews(rootView);

		detailView = (GalleryDetailView) rootView.findViewById(R.id.gallery_detail_gallerydetailview);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);

		// Forwards detail view events to the listener given in create, which may be null, so every
		// call is checked.
		detailView.setOnGalleryDetailListener( new ItemListener() {
			@Override
			public void requestItems(Canvas2 canvas) {
				if ( !ObjectUtils.isNull( listener ) ) {
					listener.requestItems( canvas );
				}
			}

			@Override
			public void onItemAdded(GalleryItem newItem) {
				if ( !ObjectUtils.isNull( listener ) ) {
					listener.onItemAdded( newItem );
				}
			}

			@Override
			public void onItemChanged(GalleryItem newItem) {
				if ( !ObjectUtils.isNull( listener ) ) {
					listener.onItemChanged( newItem );
				}
			}

			@Override
			public void onRefresh() {
				if ( !ObjectUtils.isNull( listener ) ) {
					listener.onRefresh();
				}
			}
		});
	}

	@Override
	public void releaseCache() {
		super.releaseCache();
	}

	/**
	 * Set a listener for gallery item events.
	 * <p/>
	 * @param listener Custom listener.
	 */
	public void setListener( ItemListener listener ) {
		this.listener = listener;
	}

	/**
	 * Set selected gallery item.
	 * <p/>
	 * @param galleryItem Selected gallery item.
	 */
	public void setGalleryItem(GalleryItem galleryItem) {
		this.galleryItem = galleryItem;
	}

	/**
	 * Set manager passed to the detail view.
	 * <p/>
	 * @param paletteManager Manager passed to the detail view.
	 */
	public void setPaletteManager(PaletteManager paletteManager) {
		this.paletteManager = paletteManager;
	}

	/**
	 * Set detail page type.
	 * <p/>
	 * @param detailType Detail page type.
	 */
	public void setDetailType(GalleryInfo.GalleryDetailType detailType) {
		this.detailType = detailType;
	}

	/**
	 * Set owner flag.
	 * <p/>
	 * @param owner Owner flag passed to the detail view.
	 */
	public void setOwner(boolean owner) {
		isOwner = owner;
	}
}
