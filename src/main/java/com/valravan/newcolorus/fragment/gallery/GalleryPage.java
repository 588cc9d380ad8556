/*
 * Base for a paged gallery list: subclasses give a gallery type and an empty-screen message, and
 * this class loads, shows and opens the items. startLoader builds a GalleryListLoader from the
 * type and the category stored in AppPreferences and asks for the first batch. That load and each
 * later load-more report through updateState, which binds the grid and switches between the list
 * and the empty view, or through showPoorConnection, which offers a retry. Between stopLoader and
 * the next startLoader galleryLoader is null, so the entry points check it first.
 */
package com.valravan.newcolorus.fragment.gallery;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GalleryGridAdapter;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.LoadListView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.GalleryWrapper;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.GalleryListLoader;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.EmptyView;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import java.util.ArrayList;

/**
 * Gallery list page fragment class.
 */
public abstract class GalleryPage extends MainPageFragment {

	/**
	 * Set by openDetail and cleared only by the dialog's dismiss listener, so repeated taps while
	 * a dialog is up open nothing more.
	 */
	private boolean detailOpened;
	/**
	 * True from the start of startLoader until stopLoader, whether or not any data has arrived
	 * yet.
	 */
	private boolean started;
	/**
	 * Category seq read from AppPreferences at each startLoader; stays 0 until the first start.
	 */
	private int galleryCategory = 0;

	private EmptyView emptyView;
	private LoadListView listView;

	private GalleryGridAdapter gridAdapter;
	private GalleryListLoader galleryLoader;

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_gallery_manage;
	}

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);
	}

	@Override
	public void bindViews(View rootView) {
		super.bindViews(rootView);

		 emptyView = (EmptyView) rootView.findViewById(R.id.gallery_manage_emptyview);
		 listView = (LoadListView) rootView.findViewById(R.id.gallery_manage_loadlistview);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);

		listView.setDividerHeight( ScreenScaler.getInstance().scaleHeight(1) );
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);

		listView.setOnSimpleListener(new ItemClickListener() {
			@Override
			public void onLoadMore() {
				if (ObjectUtils.isNull(galleryLoader)) {
					return;
				}
				galleryLoader.loadMore(new GalleryListLoader.LoadListener() {
					@Override
					public void onError() {
						showPoorConnection();
					}

					@Override
					public void onLoaded(boolean reachEnd) {
						updateState(reachEnd);
					}

					// Left empty, so this callback alone neither shows the empty view nor ends the
					// list's loading state.
					@Override
					public void onEmpty() {

					}
				});
			}
		});
	}

	@Override
	public void releaseCache() {
		// With gridAdapter null, the next setupAdapter builds and attaches a fresh adapter.
		listView.setAdapter(null);
		gridAdapter = null;

		super.releaseCache();
	}

	@Override
	public void onSubTabSelected(int position) {
		switch (position) {
			// Re-stamps the current user's name and profile thumbnail on each loaded item whose
			// userSeq matches, in both the grid rows from getGalleryWraps and the flat list from
			// getItems. Null rows, cells and items are skipped, and then the adapter is rebound.
			case 3:
				// Apply the current user's name and profile to their galleries
				if (ObjectUtils.isNull(galleryLoader)) {
					return;
				}
				ArrayList<GalleryWrapper.GalleryWrap> wraps = galleryLoader.getGalleryWraps();
				int userSeq = MyUser.getInstance().getUserSeq();
				String userName = MyUser.getInstance().getUserName();
				String userProfileUrl = MyUser.getInstance().getProfileThumb();
				for (GalleryWrapper.GalleryWrap wrap : wraps) {
					if (ObjectUtils.isNull(wrap)) {
						continue;
					}
					for (GalleryWrapper.GalleryItem gallery : wrap.getItems()) {
						if (ObjectUtils.isNull(gallery)) {
							continue;
						}
						GalleryItem item = gallery.getItem();
						if (ObjectUtils.isNull(item)) {
							continue;
						}
						if (item.getUserSeq() == userSeq) {
							item.setUserName(userName);
							item.setProfileThumb(userProfileUrl);
						}
					}
				}
				for (GalleryItem item : galleryLoader.getItems()) {
					if (ObjectUtils.isNull(item)) {
						continue;
					}
					if (item.getUserSeq() == userSeq) {
						item.setUserName(userName);
						item.setProfileThumb(userProfileUrl);
					}
				}
				setupAdapter();
				break;

			// Same walk as case 3, but copies only the user's private-profile flag; other
			// positions change nothing.
			case 4:
				// Apply the current user's flag to their galleries
				if (ObjectUtils.isNull(galleryLoader)) {
					return;
				}
				ArrayList<GalleryWrapper.GalleryWrap> galleryWraps = galleryLoader.getGalleryWraps();
				int userSeqF = MyUser.getInstance().getUserSeq();
				boolean userFlagF = MyUser.getInstance().isPrivateProfile();
				MyUser.getInstance().getUserName();
				for (GalleryWrapper.GalleryWrap wrap : galleryWraps) {
					if (ObjectUtils.isNull(wrap)) {
						continue;
					}
					for (GalleryWrapper.GalleryItem gallery : wrap.getItems()) {
						if (ObjectUtils.isNull(gallery)) {
							continue;
						}
						GalleryItem item = gallery.getItem();
						if (ObjectUtils.isNull(item)) {
							continue;
						}
						if (item.getUserSeq() == userSeqF) {
							item.setPrivateProfile(userFlagF);
						}
					}
				}
				for (GalleryItem item : galleryLoader.getItems()) {
					if (ObjectUtils.isNull(item)) {
						continue;
					}
					if (item.getUserSeq() == userSeqF) {
						item.setPrivateProfile(userFlagF);
					}
				}
				setupAdapter();
				break;
		}
	}

	@Override
	public void onShown() {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onHidden() {

	}

	@Override
	public void onScrollStateChanged(int position, int offset, boolean reachEnd) {
		if (ObjectUtils.isNull(galleryLoader)) {
			return;
		}
		galleryLoader.setItemPosition(position, offset, reachEnd);
	}

	@Override
	public void onScreenEvent(UserRank data) {
		if (ObjectUtils.isNull(galleryLoader)) {
			return;
		}
		// Assumes the event data is a GalleryItem; any other UserRank subtype fails the cast.
		galleryLoader.replaceItem((GalleryItem) data);
	}

	@Override
	public void onMoneyClicked(MoneyInfo.MoneyType type) {

	}

	/**
	 * @return {@code true} while the detail dialog is open.
	 */
	public boolean isDetailOpened() {
		return detailOpened;
	}

	/**
	 * @return {@code true} once startLoader has run and until stopLoader.
	 */
	public boolean isLoaded() {
		return started;
	}

	/**
	 * Start gallery item loader.
	 * <p/>
	 */
	public void startLoader() {
		// started is set before the loader exists, so a second call during the first load returns
		// here instead of making a second loader.
		if (started) {
			return;
		}
		started = true;

		galleryCategory = AppPreferences.getGalleryCategory();
		galleryLoader = new GalleryListLoader(getGalleryType(), galleryCategory);
		galleryLoader.loadFirst(new GalleryListLoader.LoadListener() {
			@Override
			public void onError() {
				showPoorConnection();
			}

			@Override
			public void onLoaded(boolean reachEnd) {
				updateState(reachEnd);
			}

			@Override
			public void onEmpty() {

			}
		});
	}

	/**
	 * Stop gallery item loader.
	 * <p/>
	 */
	public void stopLoader() {
		if (!started) {
			return;
		}

		started = false;
		// Drops the adapter along with the loader, so the next startLoader begins with a new
		// loader and a new adapter.
		listView.setAdapter(null);
		gridAdapter = null;
		galleryLoader = null;
	}

	private void setupAdapter() {
		if (ObjectUtils.isNull(gridAdapter)) {
			// The adapter gets the loader's row wrappers, so setupAdapter needs a live loader;
			// only the first call builds the adapter and its click listener, and later calls hand
			// over the current rows.
			gridAdapter = new GalleryGridAdapter(galleryLoader.getGalleryWraps());
			gridAdapter.setListener(new ItemClickListener<GalleryWrapper.GalleryWrap>() {
				@Override
				public void onItemClick(GalleryWrapper.GalleryWrap viewData, int position) {
					// position picks a cell inside the tapped row: e.g. a row of three items with
					// position 1 opens the middle item.
					GalleryItem item = viewData.getItems().get(position).getItem();
					openDetail(item);
				}
			});
			listView.setAdapter(gridAdapter);
		} else {
			gridAdapter.setItems(galleryLoader.getGalleryWraps());
		}
	}

	private void updateState(boolean reachEnd) {
		// Empty when there is no loader, no item list, or a list of size 0; the grid is rebound
		// either way.
		boolean showEmpty = ObjectUtils.isNull(galleryLoader)
			|| ObjectUtils.isNull(galleryLoader.getItems())
			|| galleryLoader.getItems().size() <= 0;

		setupAdapter();

		// reachEnd true marks the list's last page instead of just ending loading; e.g. a first
		// batch of 0 items with reachEnd true marks last and shows the empty view.
		if (reachEnd) {
			listView.markLast();
		} else {
			listView.finishLoading();
		}

		if (showEmpty) {
			emptyView.setContent(R.drawable.gallery_empty_img, getEmptyMessage());
			// Clearing the action removes any refresh button that showPoorConnection set earlier.
			emptyView.setAction(null, null);
		}
		emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
		listView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
	}

	private void openDetail(GalleryItem galleryItem) {
		if (detailOpened) {
			return;
		}
		detailOpened = true;

		GalleryDetailDialog galleryDetailDialog = new GalleryDetailDialog();
		galleryDetailDialog.setDetailType(GalleryInfo.GalleryDetailType.ACTION);
		galleryDetailDialog.setGalleryManager(galleryLoader);
		galleryDetailDialog.setSelectedItem(galleryItem);
		galleryDetailDialog.setShowActions(true);
		// A canvas requested from the dialog opens the paint page with it as the second argument;
		// the other item events are ignored here.
		galleryDetailDialog.requestItems(new ItemListener() {
			@Override
			public void requestItems(Canvas2 newItem) {
				try {
					openPage( MainFragmentManager.MainPage.PAINT, new PageTransactionBuilder()
						.withArgs( null, newItem ) );
				} catch ( Throwable e ) {
					e.printStackTrace();
				}
			}

			@Override
			public void onItemAdded(GalleryItem newItem) {

			}

			@Override
			public void onItemChanged(GalleryItem newItem) {

			}

			@Override
			public void onRefresh() {

			}
		});
		// This requestItems overload takes the dismiss listener, which lets openDetail run again.
		galleryDetailDialog.requestItems(new BaseDialogFragment.DismissListener() {
			@Override
			public void onDismissed() {
				detailOpened = false;
			}
		});
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(galleryDetailDialog, "gallery_detail");
		// commitAllowingStateLoss does not throw if the fragment's state is already saved; the add
		// may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	private void showPoorConnection() {
		// Null checks let this run before the views are bound; each call sets a fresh refresh
		// action.
		if (!ObjectUtils.isNull(emptyView)) {
			emptyView.setContent(R.drawable.gallery_empty_poor_connection_img, AndroidUtils.getString2(R.string.empty_poor_connection_message));
			emptyView.setAction(AndroidUtils.getString2(R.string.empty_refresh), new EmptyView.ActionListener() {
				@Override
				public void onAction() {
					retryLoad();
				}
			});
			emptyView.setVisibility(View.VISIBLE);
		}

		if (!ObjectUtils.isNull(listView)) {
			listView.setVisibility(View.GONE);
			// Ends the list's loading state as updateState would, since a failed load never
			// reaches updateState.
			listView.finishLoading();
		}
	}

	private void retryLoad() {
		// stopLoader comes first because startLoader returns early while started is true; the new
		// loader re-reads the category.
		stopLoader();
		startLoader();
		// The list is shown again right away, before the new first batch reports back through
		// updateState.
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * @return Gallery loader type of each class.
	 */
	protected abstract GalleryInfo.GalleryType getGalleryType();

	/**
	 * @return Empty message of each class.
	 */
	protected abstract String getEmptyMessage();
}
