/*
 * Shows the user's published gallery items in the My Work grid, loaded in pages by a
 * GalleryListLoader built for the publish-list request. initData creates the loader, setupViews
 * asks for the first page, and the grid's load-more calls ask for the next one. Each successful
 * load goes through refreshList, which pushes the loader's items into the adapter and toggles the
 * empty view. Tapping an item opens a GalleryDetailDialog that shares the same loader, and its
 * callbacks open the paint page, refresh the list or jump to the gallery, while main-page events
 * update the loader's items in place.
 */
package com.valravan.newcolorus.fragment.mywork;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.MyWorkAdapter;
import com.valravan.newcolorus.adapter.MyWorkListAdapter;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.GalleryWrapper;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.GalleryListLoader;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import java.util.ArrayList;

public class PublishedFragment extends ManageFragment<GalleryItem> {
    private MyWorkListAdapter adapter;
    private GalleryListLoader loader;

    public static PublishedFragment newInstance() {
        return(new PublishedFragment());
    }

    @Override
    public void setupViews(View root_view) {
        super.setupViews(root_view);

        // initData must run before setupViews, as the loader is created there.
        loader.loadFirst(new GalleryListLoader.LoadListener() {
            @Override
            public void onLoaded(boolean is_last) {
                // Only onLoaded touches the views; the empty and error callbacks leave the grid
                // and the empty view as they were.
                refreshList(is_last);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        loader = new GalleryListLoader(null, NetInfo.RequestAPI.USER_GET_PUBLISHLIST);
    }

    @Override
    protected String getEmptyMessage() {
        return (getString(R.string.my_work_published_empty_message));
    }

    @Override
    protected MyWorkAdapter<GalleryItem> buildAdapter() {
        // The first call builds the adapter on the loader's item list and sets its listeners;
        // later calls only replace its items with loader.getItems().
        if (ObjectUtils.isNull(adapter)) {
            adapter = new MyWorkListAdapter(loader.getItems(), true);
            adapter.setListener(new ItemClickListener<GalleryItem>() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    showGalleryDetail(item);
                }
            });
            adapter.setRePublishListener(new MyWorkListAdapter.RePublishListener() {
                @Override
                public void onRePublish() {
                    try {
                        // Stores DAILY's ordinal as the gallery tab before opening that page, in
                        // the same TabInfo store MyWorkFragment uses to restore its own tab.
                        TabInfo.setTabValue(TabInfo.TabType.GALLERY, GalleryInfo.GalleryType.DAILY.ordinal());
                        openPage(MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder().withTitle(getString(R.string.main_tab_gallery)).withFilter().useBackStack());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            adapter.setItems(loader.getItems());
        }

        return (this.adapter);
    }

    @Override
    protected void loadMore(GalleryItem tail_item) {
        // tail_item is not used; the next page is requested from the loader alone, and an onLoaded
        // with is_last true marks the grid as last through refreshList.
        loader.loadMore(new GalleryListLoader.LoadListener() {
            @Override
            public void onLoaded(boolean is_last) {
                refreshList(is_last);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onSubTabSelected(int position) {
        // Runs only for sub-tab position 3 and only once the loader exists; it copies the current
        // user's nickname and profile thumbnail onto every loaded item whose user sequence matches
        // the user's.
        if ((position == 3) && !ObjectUtils.isNull(loader)) {
            ArrayList<GalleryWrapper.GalleryWrap> galleryWraps = loader.getGalleryWraps();
            int my_seq = MyUser.getInstance().getUserSeq();
            String my_name = MyUser.getInstance().getNickname();
            String my_profile_thumb = MyUser.getInstance().getProfileThumb();
            // The grouped wraps hold their own wrapper entries, whose getItem gives the
            // GalleryItem; null wraps, entries and items are skipped.
            for (GalleryWrapper.GalleryWrap wrap : galleryWraps) {
                if (ObjectUtils.isNull(wrap))
                    continue;

                for (GalleryWrapper.GalleryItem wrap_item : wrap.getItems()) {
                    if (ObjectUtils.isNull(wrap_item))
                        continue;

                    GalleryItem gallery_item = wrap_item.getItem();
                    if (ObjectUtils.isNull(gallery_item))
                        continue;

                    if (gallery_item.getUserSeq() == my_seq) {
                        gallery_item.setUserName(my_name);
                        gallery_item.setProfileThumb(my_profile_thumb);
                    }
                }
            }

            // The flat item list gets the same update; it is the list the adapter is built on.
            for (GalleryItem gallery_item : loader.getItems()) {
                if (ObjectUtils.isNull(gallery_item))
                    continue;

                if (gallery_item.getUserSeq() == my_seq) {
                    gallery_item.setUserName(my_name);
                    gallery_item.setProfileThumb(my_profile_thumb);
                }
            }

            // Re-sets the adapter's items, or attaches the adapter if the grid has none yet.
            refreshAdapter();
        }
    }

    @Override
    public void onScrollStateChanged(int group_index, int item_index, boolean is_login) {
        if (!ObjectUtils.isNull(loader))
            loader.setItemPosition(group_index, item_index, is_login);
    }

    @Override
    public void onScreenEvent(UserRank item) {
        // The cast needs item to be a GalleryItem at run time, or it throws ClassCastException.
        if (!ObjectUtils.isNull(loader))
            loader.replaceItem((GalleryItem) item);
    }

    private void refreshList(boolean is_last) {
        // A missing loader, a null item list or zero items all count as empty; for example, 0
        // items shows the empty view and hides the grid.
        boolean is_empty = ObjectUtils.isNull(loader) || ObjectUtils.isNull(loader.getItems()) || (loader.getItems().size() <= 0);
        refreshAdapter();
        updateVisibility(is_empty, is_last);
    }

    // GalleryDetailDialog
    private void showGalleryDetail(GalleryItem item) {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        // The dialog is shown on the current activity's fragment manager, so nothing is shown when
        // there is no activity or it is finishing.
        if (ObjectUtils.isNull(activity) || activity.isFinishing())
            return;

        FragmentManager manager = activity.getSupportFragmentManager();
        if (ObjectUtils.isNull(manager))
            return;

        Fragment temp_fragment = manager.findFragmentByTag("gallery_detail");
        // A fragment already under the "gallery_detail" tag means the dialog is open, so a second
        // tap does not stack another one.
        if (!ObjectUtils.isNull(temp_fragment))
            return;

        GalleryDetailDialog dialog = new GalleryDetailDialog();
        // The dialog is given the same loader this list reads from.
        dialog.setGalleryManager(loader);
        dialog.setSelectedItem(item);
        dialog.setDetailType(GalleryInfo.GalleryDetailType.PUBLISHED_ACTION);
        dialog.requestItems(new ItemListener() {
            @Override
            public void requestItems(Canvas2 canvas) {
                try {
                    openPage(MainFragmentManager.MainPage.PAINT, new PageTransactionBuilder().withArgs(null, canvas));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemAdded(GalleryItem added_item) {

            }

            @Override
            public void onItemChanged(GalleryItem changed_item) {
                // Passes false, so the grid finishes its loading state instead of being marked as
                // the last page.
                refreshList(false);
            }

            @Override
            public void onRefresh() {
                try {
                    // Same jump to the gallery's DAILY tab as the republish action.
                    TabInfo.setTabValue(TabInfo.TabType.GALLERY, GalleryInfo.GalleryType.DAILY.ordinal());
                    openPage(MainFragmentManager.MainPage.GALLERY, new PageTransactionBuilder().withTitle(getString(R.string.main_tab_gallery)).withFilter().useBackStack());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(manager, "gallery_detail");
    }
}
