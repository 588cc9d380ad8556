/*
 * Base for the My Work grid pages: it finds an empty-state view and a load-more grid in a shared
 * layout, and leaves the item adapter, the empty message and the fetching of the next page to each
 * subclass. Subclasses send data back through refreshAdapter and updateVisibility, which switch
 * between the grid and the empty view. The empty view's button opens the library page, and when
 * the grid reports it needs more, loadMore is called with the adapter's last item.
 */
package com.valravan.newcolorus.fragment.mywork;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.MyWorkAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.LoadGridView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.EmptyView;

public abstract class ManageFragment<T> extends MainPageFragment {
    private EmptyView emptyView;
    private LoadGridView gridView;

    protected abstract MyWorkAdapter<T> buildAdapter();
    protected abstract String getEmptyMessage();
    protected abstract void loadMore(T tail_item);

    @Override
    public void setupViews(View root_view) {
        super.setupViews(root_view);

        // emptyView is assigned in bindViews, so bindViews must have run before this, or the call
        // throws NullPointerException.
        emptyView.setContent(R.drawable.common_empty_img, getEmptyMessage());
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void bindViews(View root_view) {
        super.bindViews(root_view);

        emptyView = root_view.findViewById(R.id.my_work_manage_emptyview);
        gridView = root_view.findViewById(R.id.my_work_manage_loadgridview);
    }

    @Override
    public void initListeners(View root_view) {
        super.initListeners(root_view);

        // Margins scale with screen width, while both the vertical and the horizontal spacing
        // scale with screen height.
        ScreenScaler.getInstance().setViewMarginScaledWidth(gridView, 34);
        gridView.setVerticalSpacing(ScreenScaler.getInstance().scaleHeight(32));
        gridView.setHorizontalSpacing(ScreenScaler.getInstance().scaleHeight(32));
    }

    @Override
    public void initExtras(View root_view) {
        super.initExtras(root_view);

        emptyView.setAction(AndroidUtils.getString2(R.string.empty_start), new EmptyView.ActionListener() {
            @Override
            public void onAction() {
                try {
                    openPage(MainFragmentManager.MainPage.LIBRARY, new PageTransactionBuilder().withMoney().useBackStack());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setOnSimpleListener(new ItemClickListener() {
            @Override
            public void onLoadMore() {
                // In PublishedFragment and WorkingFragment, buildAdapter returns the cached
                // adapter after re-setting its items, so getLastItem reads the items just set.
                loadMore(buildAdapter().getLastItem());
            }
        });
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onSubTabSelected(int position) {

    }

    @Override
    public void onScrollStateChanged(int group_index, int item_index, boolean is_login) {

    }

    @Override
    public void onScreenEvent(UserRank item) {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType money_type) {

    }

    @Override
    public int getLayoutRes() {
        return (R.layout.fragment_my_work_manage);
    }

    /**
     * is_last picks markLast over finishLoading on the grid, and exactly one of the grid and the
     * empty view is left visible.
     */
    protected void updateVisibility(boolean is_empty, boolean is_last) {
        if (is_last)
            gridView.markLast();
        else
            gridView.finishLoading();

        emptyView.setVisibility(is_empty ? View.VISIBLE : View.GONE);
        gridView.setVisibility(is_empty ? View.GONE : View.VISIBLE);
    }

    protected void refreshAdapter() {
        // The adapter is attached only once; later calls still run buildAdapter to push fresh
        // items into the adapter that is already attached.
        if (ObjectUtils.isNull(gridView.getAdapter()))
            gridView.setAdapter(buildAdapter());
        else
            buildAdapter();
    }
}
