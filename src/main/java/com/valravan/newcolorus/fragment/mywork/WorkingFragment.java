/*
 * Shows the user's in-progress canvases in the My Work grid, read once from GameDatabase in
 * initData. The whole list arrives at once, so loadMore does nothing and setupViews marks the grid
 * as being at its last page. Tapping a canvas opens a CanvasPurchaseDialog, and a completed
 * purchase opens the paint page with that canvas.
 */
package com.valravan.newcolorus.fragment.mywork;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ListItemAdapter;
import com.valravan.newcolorus.adapter.MyWorkAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.canvas.CanvasPurchaseDialog;

import java.util.ArrayList;

public class WorkingFragment extends ManageFragment<Canvas2> {
    private ListItemAdapter adapter;
    /**
     * Starts as an empty list so that, if reading the database throws, the page still shows the
     * empty view.
     */
    private ArrayList<Canvas2> works = new ArrayList<>();

    public static WorkingFragment newInstance() {
        return(new WorkingFragment());
    }

    @Override
    public void setupViews(View root_view) {
        super.setupViews(root_view);

        // refreshList calls refreshAdapter again, and that second call only re-sets the items on
        // the adapter the first call attached.
        refreshAdapter();
        // Passes true because every saved work is loaded at once, so the grid is marked as last.
        refreshList(true);
    }

    @Override
    public void initData() {
        super.initData();

        try {
            works = GameDatabase.getInstance().getMyWorks();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getEmptyMessage() {
        return(getString(R.string.my_work_working_empty_message));
    }

    @Override
    protected MyWorkAdapter<Canvas2> buildAdapter() {
        if (ObjectUtils.isNull(adapter)) {
            // The adapter is built on the works list and then reused; later calls just hand it
            // works again.
            adapter = new ListItemAdapter(works);
            adapter.setListener(new ItemClickListener<Canvas2>() {
                @Override
                public void onItemClick(Canvas2 item, int position) {
                    showCanvas(item);
                }
            });
        }
        else
            adapter.setItems(works);

        return(this.adapter);
    }

    @Override
    protected void loadMore(Canvas2 tail_item) {

    }

    private void refreshList(boolean is_last) {
        // A null or empty works list shows the empty view; for example, 3 works hides the empty
        // view and shows the grid.
        boolean is_empty = ObjectUtils.isNull(works) || (works.size() <= 0);
        refreshAdapter();
        updateVisibility(is_empty, is_last);
    }

    // PurchaseDialog
    private void showCanvas(Canvas2 item) {
        CanvasPurchaseDialog purchase_dialog = new CanvasPurchaseDialog();
        purchase_dialog.requestItems(item);
        purchase_dialog.setListener(new CanvasPurchaseDialog.OnCanvasPurchaseListener() {
            @Override
            public void onPurchased(Canvas2 item) {
                try {
                    openPage(MainFragmentManager.MainPage.PAINT, new PageTransactionBuilder().withArgs(null, item));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(purchase_dialog, "canvas");
        // commitAllowingStateLoss adds the dialog even after the fragment's state is saved, where
        // commit would throw; the add may then be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
