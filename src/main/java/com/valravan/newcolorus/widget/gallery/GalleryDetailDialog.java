/*
 * Shows gallery items one page at a time in a pager, with a bottom bar that shows like or vote and
 * reply counts for the current page. The items come either from a list given through setItems or,
 * when setGalleryManager is used, from a GalleryListLoader that loads a first batch and then loads
 * more when the user reaches the last page. The setters must be called before setupViews, because
 * the LoadDataTask started there reads them when it builds the pager. Item events from the pager
 * pages go to the stored ItemListener, and the dialog then closes. A broadcast receiver is
 * registered in setupViews and removed in clearCache.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GalleryPagerAdapter;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BasicViewPager;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.manager.GalleryListLoader;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.TransparentEmptyView;
import com.valravan.newcolorus.widget.reply.ReplyDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class GalleryDetailDialog extends BaseDialogFragment implements View.OnClickListener, ItemListener {

    private BasicViewPager viewPager;
    private IconView closeView;
    private ProgressWheel progressWheel;
    private TransparentEmptyView emptyView;
    private GalleryDetailNaviIconCountView likeView;
    private GalleryDetailNaviIconCountView replyView;

    /**
     * When this is set, the pager shows this loader's list, and after the first load it also
     * replaces items. When it is null, the list passed to setItems is shown as it is.
     */
    private GalleryListLoader galleryManager;
    /**
     * Created on a background thread by LoadDataTask and handed to the adapter. It is null until
     * that task finishes.
     */
    private PaletteManager dataManager;
    private GalleryPagerAdapter pagerAdapter;

    private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    private GalleryInfo.GalleryDetailType detailType = GalleryInfo.GalleryDetailType.NONE;
    private GalleryItem selectedItem;
    /**
     * Passed to the adapter as its highlighted flag. It takes effect only when the adapter is
     * first created.
     */
    private boolean showActions;
    /**
     * Set only from loadMore results. Once it is true, reaching the last page no longer requests
     * another batch.
     */
    private boolean lastPage;

    private ItemListener callback;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        SoundManager.getInstance().playDialogOpen();

        // The receiver is registered before the load starts, so update broadcasts that arrive
        // while loading still redraw the bar. refreshActions draws page 0 of items at once if that
        // list already has entries.
        registerUpdateReceiver();
        refreshActions();

        new LoadDataTask().execute();
    }

    @Override
    public int getLayoutRes() { return R.layout.dialog_gallery_detail; }

    @Override
    public void initViews(View v) {
        super.initViews(v);

        viewPager = (BasicViewPager) v.findViewById(R.id.gallery_detail_basicviewpager);
        closeView = (IconView) v.findViewById(R.id.gallery_detail_iconview_close);
        progressWheel = (ProgressWheel) v.findViewById(R.id.gallery_detail_progresswheel);
        emptyView = (TransparentEmptyView) v.findViewById(R.id.gallery_detail_transparentemptyview);
        likeView = (GalleryDetailNaviIconCountView) v.findViewById(R.id.gallery_detail_gallerydetailnaviiconcountview_like);
        replyView = (GalleryDetailNaviIconCountView) v.findViewById(R.id.gallery_detail_gallerydetailnaviiconcountview_reply);
    }

    @Override
    public void initListeners(View v) {
        super.initListeners(v);

        View navifationLayout = v.findViewById(R.id.gallery_detail_relativeLayout_navi_panel);

        // Sizes are given in scaled units. The panel is 116 high, the close button is 116 wide,
        // and the like and reply views are 60 high, with right margins of 12 and 34.
        ScreenScaler.getInstance().setViewSizeScaledHeight(navifationLayout, ViewGroup.LayoutParams.MATCH_PARENT, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeView, 116, ViewGroup.LayoutParams.MATCH_PARENT);
        ScreenScaler.getInstance().setViewSizeScaledHeight(likeView, ViewGroup.LayoutParams.WRAP_CONTENT, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(likeView, 0, 0, 12, 0);
        ScreenScaler.getInstance().setViewSizeScaledHeight(replyView, ViewGroup.LayoutParams.WRAP_CONTENT, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(replyView, 0, 0, 34, 0);
    }

    @Override
    public void initExtras(View v) {
        super.initExtras(v);

        closeView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        replyView.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        super.clearCache();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch lets clearCache run even when setupViews never registered it.
        try {
            getActivity().unregisterReceiver(updateReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Removes the page listeners added in setupPager or setupPagerWithManager, which refer
        // back to this dialog and the loader.
        viewPager.clearOnPageChangeListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the bar when the dialog resumes, so counts changed while it was paused are
        // shown.
        refreshActions();
    }

    @Override
    public void onClick(View view) {
        SoundManager.getInstance().playButtonTap();

        switch (view.getId()) {
            case R.id.gallery_detail_iconview_close:
                dismiss();
                break;

            case R.id.gallery_detail_gallerydetailnaviiconcountview_like: {
                // A null item (pager index past the end of items) does nothing. For a contest
                // item, bindItem only redraws the vote and reply counts. For any other item, it
                // toggles the like.
                GalleryItem item = getCurrentItem();

                // apply like
                bindItem(item);
            }
            break;

            case R.id.gallery_detail_gallerydetailnaviiconcountview_reply:
                GalleryItem item = getCurrentItem();

                if (!ObjectUtils.isNull(item)) {
                    // The tag includes the current time, so each time the reply dialog opens it
                    // gets a distinct fragment tag.
                    DialogHelper.showDialogSafely(getChildFragmentManager(),
                            ReplyDialog.newInstance(item),
                            "reply_" + System.currentTimeMillis());
                }
                break;
        }
    }

    @Override
    public void requestItems(Canvas2 canvas) {
        // Pager pages report through this method. The request goes to the stored listener, if
        // there is one, and the dialog closes either way.
        if (!ObjectUtils.isNull(callback))
            callback.requestItems(canvas);

        dismiss();
    }

    @Override
    public void onItemAdded(GalleryItem item) {
        bindItem(item);
    }

    @Override
    public void onItemChanged(GalleryItem item) {
        // The detail view reports a deleted work here; it leaves the loader's list if a loader is
        // set, and the change is passed to the callback before the dialog is dismissed.
        if (!ObjectUtils.isNull(galleryManager)) {
            galleryManager.removeItem(item);
        }

        if (!ObjectUtils.isNull(callback))
            callback.onItemChanged(item);

        dismiss();
    }

    @Override
    public void onRefresh() {
        // Same pattern as requestItems: forward to the callback if it is set, then dismiss.
        if (!ObjectUtils.isNull(callback))
            callback.onRefresh();

        dismiss();
    }

    /**
     * setDetailType, setItems, setGalleryManager, setSelectedItem and setShowActions only store
     * values. They affect the pager only if they are called before the adapter is created.
     */
    public void setDetailType(GalleryInfo.GalleryDetailType type) {
        detailType = type;
    }

    public void setItems(ArrayList<GalleryItem> items) {
        this.items = items;
    }

    public void setGalleryManager(GalleryListLoader galleryManager) {
        this.galleryManager = galleryManager;
    }

    public void setSelectedItem(GalleryItem item) {
        selectedItem = item;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /**
     * This overload shares its name with the ItemListener method above, but it only stores the
     * listener that later receives the forwarded events.
     */
    public void requestItems(ItemListener listener) {
        callback = listener;
    }

    private void registerUpdateReceiver() {
        IntentFilter i = new IntentFilter();

        // The action string must match the one used by whoever sends the broadcast. The receiver
        // matches on the same literal below.
        i.addAction("BROADCAST_UPDATE_WORK");

        getActivity().registerReceiver(updateReceiver, i);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ObjectUtils.isNull(intent)) return;

            String action = intent.getAction();

            switch (action) {
                case "BROADCAST_UPDATE_WORK":
                    // An update broadcast redraws the bar from the current page's item fields. It
                    // does not reload the list.
                    refreshActions();
                    break;
            }
        }
    };

    /**
     * Reads from the items field. In loader mode, onLoaded points that field at the loader's list,
     * so the index lines up with the pager. With an empty list, index 0 gives null.
     */
    private GalleryItem getCurrentItem() {
        int index = viewPager.getCurrentItem();

        if (index < items.size())
            return items.get(index);

        return null;
    }

    /**
     * Contest items (getContest() == 1) only have their vote and reply counts redrawn. Other items
     * start a like toggle, and the bar is drawn at once from the item's current state.
     */
    private void bindItem(GalleryItem item) {
        if (!ObjectUtils.isNull(item)) {
            if (item.getContest() == 1) {
                likeView.setIconAndCount(R.drawable.gallery_detail_vote_icon, item.getVoteCount());
                replyView.setIconAndCount(R.drawable.gallery_detail_reply_icon, item.getReplyCount());
            } else {
                item.toggleLike(new GalleryItem.LikeListener() {
                    @Override
                    public void onLikeChanged(int subjectId) {
                        GalleryItem currentItem = getCurrentItem();

                        // The changed subject is compared with the current page's file seq. A late
                        // callback for a page the user has already swiped away therefore does not
                        // redraw the bar.
                        if (!ObjectUtils.isNull(currentItem) && (subjectId == currentItem.getFileSeq()))
                            refreshActions();
                    }
                });

                // This uses isLiked and getLikeCount as they are right after toggleLike is called.
                // onLikeChanged redraws again when the change is reported.
                likeView.setIconAndCount(item.isLiked() ? R.drawable.gallery_detail_like_on : R.drawable.gallery_detail_like_off, item.getLikeCount());
                replyView.setIconAndCount(R.drawable.gallery_detail_reply_icon, item.getReplyCount());
            }
        }
    }

    /**
     * The same icon choice as bindItem, but it only reads the current page's item and never
     * toggles anything. It is safe to call on every page change, on resume and on broadcasts.
     */
    private void refreshActions() {
        GalleryItem item = getCurrentItem();

        if (!ObjectUtils.isNull(item)) {
            if (item.getContest() == 1) {
                likeView.setIconAndCount(R.drawable.gallery_detail_vote_icon, item.getVoteCount());
                replyView.setIconAndCount(R.drawable.gallery_detail_reply_icon, item.getReplyCount());
            } else {
                likeView.setIconAndCount(item.isLiked() ? R.drawable.gallery_detail_like_on : R.drawable.gallery_detail_like_off, item.getLikeCount());
                replyView.setIconAndCount(R.drawable.gallery_detail_reply_icon, item.getReplyCount());
            }
        }
    }

    private void setupPager() {
        // The first call builds the adapter and sets the starting page. Later calls only hand the
        // adapter the current items.
        if (ObjectUtils.isNull(pagerAdapter)) {
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager());

            // init pager
            pagerAdapter.setDetailType(detailType);
            pagerAdapter.setItems(items);
            pagerAdapter.setImageManager(dataManager);
            pagerAdapter.setHighlighted(showActions);
            pagerAdapter.setCallback(this);

            // The listener is added before setAdapter, so page selections caused by setCurrentItem
            // below also refresh the bar.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    refreshActions();
                }
            });
            viewPager.setAdapter(pagerAdapter);

            int index = 0;

            if (!ObjectUtils.isNull(selectedItem))
                index = selectedItem.getRank2();

            // ViewPager does not report onPageSelected when setCurrentItem targets the page it is
            // already on, and a new pager starts at 0. Index 0 therefore redraws the bar directly,
            // while any other index goes through the listener.
            if (index == 0)
                refreshActions();
            else
                viewPager.setCurrentItem(index);
        } else
            pagerAdapter.updateItems(items);
    }

    /**
     * Same structure as setupPager, but the adapter reads the loader's list. When a loadMore
     * finishes it calls this method again, and that second call only pushes the grown list through
     * updateItems.
     */
    private void setupPagerWithManager() {
        if (ObjectUtils.isNull(pagerAdapter)) {
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager());

            // init pager
            pagerAdapter.setDetailType(detailType);
            pagerAdapter.setItems(galleryManager.getItems());
            pagerAdapter.setImageManager(dataManager);
            pagerAdapter.setHighlighted(showActions);
            pagerAdapter.setCallback(this);

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the loader's stored position in step with the visible page.
                    galleryManager.setPosition(position);
                    refreshActions();

                    // More pages are fetched only on reaching the last page, and only while
                    // lastPage is false. onLoaded stores the loader's flag, which then controls
                    // whether another fetch happens.
                    if (!lastPage && (position == galleryManager.getItems().size() - 1)) {
                        // For example, with 20 items loaded, selecting position 19 calls loadMore.
                        // When that finishes, onLoaded stores the loader's last-page flag and
                        // updates the adapter with the longer list.
                        galleryManager.loadMore(new GalleryListLoader.LoadListener() {
                            @Override
                            public void onLoaded(boolean lastPage) {
                                GalleryDetailDialog.this.lastPage = lastPage;
                                setupPagerWithManager();
                            }

                            @Override
                            public void onEmpty() {

                            }

                            @Override
                            public void onError() {
                                showPoorConnection();
                            }
                        });
                    }
                }
            });
            viewPager.setAdapter(pagerAdapter);

            int index = 0;

            if (!ObjectUtils.isNull(galleryManager))
                index = galleryManager.indexOf2(selectedItem);

            if (index == 0)
                refreshActions();
            else
                viewPager.setCurrentItem(index);
        } else
            pagerAdapter.updateItems(galleryManager.getItems());
    }

    private void updateEmptyState() {
        // A null or empty items list replaces the pager and the bar with the empty view. Its
        // action button closes the dialog.
        if (ObjectUtils.isNull(items) || (items.size() <= 0)) {
            emptyView.setIconAndDescription(R.drawable.gallery_transparent_empty_img, AndroidUtils.getString2(R.string.gallery_empty_message));
            emptyView.setAction(AndroidUtils.getString2(R.string.close), new TransparentEmptyView.OnActionListener() {
                @Override
                public void onAction() {
                    dismiss();
                }
            });

            viewPager.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            likeView.setVisibility(View.GONE);
            replyView.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            likeView.setVisibility(View.VISIBLE);
            replyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the PaletteManager off the main thread. onPostExecute then runs on the main thread,
     * where it is safe to touch views.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            dataManager = new PaletteManager();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Without a loader, the pager is built from items and the empty state is checked at
            // once. With a loader, both happen only after loadFirst reports success.
            if (ObjectUtils.isNull(galleryManager)) {
                setupPager();

                updateEmptyState();
            } else {
                galleryManager.loadFirst(new GalleryListLoader.LoadListener() {
                    @Override
                    public void onLoaded(boolean lastPage) {
                        // items is pointed at the loader's list, so getCurrentItem and
                        // updateEmptyState read the same list the pager shows.
                        items = galleryManager.getItems();

                        setupPagerWithManager();

                        updateEmptyState();
                    }

                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onError() {
                        showPoorConnection();
                    }
                });
            }

            // Hidden as soon as the PaletteManager is ready. In loader mode this happens before
            // loadFirst has reported back.
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Used when loadFirst or loadMore fails. Its action button only swaps the pager back into
     * view; it starts no new load.
     */
    private void showPoorConnection() {
        emptyView.setIconAndDescription(R.drawable.gallery_transparent_empty_poor_connection_img, AndroidUtils.getString2(R.string.empty_poor_connection_message));
        emptyView.setAction(AndroidUtils.getString2(R.string.empty_refresh), new TransparentEmptyView.OnActionListener() {
            @Override
            public void onAction() {
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });

        viewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
