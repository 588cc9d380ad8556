/*
 * Hosts a PurchasedCanvasItem child fragment for one canvas and relays its actions to the caller.
 * Start-new resets the canvas and reports it, continue reports it unchanged, and open only closes
 * the dialog. requestItems must supply the canvas before the view is set up.
 */
package com.valravan.newcolorus.widget.canvas;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.fragment.purchase.PurchasedCanvasItem;
import com.valravan.newcolorus.info.ItemInfo;

public class CanvasPurchaseDialog extends BaseDialogFragment implements PurchasedCanvasItem.ActionListener
{
    private Canvas2 canvas;
    private OnCanvasPurchaseListener listener;

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_canvas;
    }

    @Override
    public void setupViews(View view)
    {
        super.setupViews(view);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        PurchasedCanvasItem f = new PurchasedCanvasItem();

        // requestItems must be called before the view is built, because canvas is dereferenced here.
        Purchase purchase = new Purchase(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.CANVAS, canvas, canvas.getCanvasSeq());
        f.setPurchase(purchase);
        f.setListener(this);

        // commitAllowingStateLoss avoids an exception when the state has already been saved, at
        // the cost of the child fragment possibly being lost on restore.
        transaction.add(R.id.canvas_framelayout_fragment_panel, f, "canvas").commitAllowingStateLoss();
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    public void initViews(View view)
    {
        super.initViews(view);
    }

    @Override
    public void initListeners(View view)
    {
        super.initListeners(view);
    }

    @Override
    public void initExtras(View view)
    {
        super.initExtras(view);
    }

    @Override
    public void onStartNew()
    {
        // Without a listener the canvas is not reset, and the dialog just closes.
        if( !ObjectUtils.isNull(listener) )
        {
            canvas.resetToDefaults();
            listener.onPurchased(canvas);
        }

        dismiss();
    }

    @Override
    public void onContinue()
    {
        if( !ObjectUtils.isNull(listener) )
            listener.onPurchased(canvas);

        dismiss();
    }

    @Override
    public void onOpen()
    {
        // Closes without notifying the listener.
        dismiss();
    }

    public void setListener(OnCanvasPurchaseListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stores the canvas that setupViews wraps into the purchase.
     */
    public void requestItems(Canvas2 canvas)
    {
        this.canvas = canvas;
    }

    public interface OnCanvasPurchaseListener
    {
        void onPurchased(Canvas2 canvas);
    }
}
