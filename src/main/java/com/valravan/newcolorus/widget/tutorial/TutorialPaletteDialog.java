/*
 * Hosts an AdPalettePurchaseBinder child fragment for one palette, and when that fragment calls
 * onTutorialDismissed, notifies the confirm listener and closes. setPalette must be called before
 * the views are set up, because setupViews reads palette.getSeq() while building the Purchase, and
 * requestItems only stores the listener to be called later.
 */
package com.valravan.newcolorus.widget.tutorial;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.fragment.purchase.AdPalettePurchaseBinder;
import com.valravan.newcolorus.info.ItemInfo;

public class TutorialPaletteDialog extends BaseDialogFragment implements AdPalettePurchaseBinder.AdPurchaseListener {

    private TutorialPaletteDialog.OnConfirmListener callback;
    private Palette palette;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_tutorial_palette;
    }

    @Override
    public void setupViews(View root) {
        super.setupViews(root);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AdPalettePurchaseBinder purchaseFragment = new AdPalettePurchaseBinder();
        purchaseFragment.setPurchase(new Purchase(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.PALETTE, palette, palette.getSeq()));
        purchaseFragment.setListener(this);
        // commitAllowingStateLoss lets the child be added even after the host's state is saved, at
        // the cost of losing the transaction if that state is restored.
        transaction.add(R.id.tutorial_palette_framelayout_fragment_panel, purchaseFragment, "tutorial_palette_purchase").commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
    }

    @Override
    public void initListeners(View root) {
        super.initListeners(root);
    }

    @Override
    public void initExtras(View root) {
        super.initExtras(root);
    }

    @Override
    public void onTutorialDismissed() {
        // The listener is optional, but the dialog dismisses either way.
        if (!ObjectUtils.isNull(callback)) {
            callback.onConfirm();
        }

        dismiss();
    }

    public void requestItems(OnConfirmListener callback) {
        this.callback = callback;
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }
}
