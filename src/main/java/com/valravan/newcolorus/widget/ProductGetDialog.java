/*
 * Shows a reward-received popup built on LargeTitleDialog, with a GetFragment as its content and
 * no close button or dividers. The factory methods store the Reward and an optional message, and
 * createContentFragment passes both to GetFragment. GetFragment's onReceive callback then changes
 * the header icon, text and tint for each money or package product received. When the dialog
 * closes through dismissSafely, the money types of the reward's items go to PopupScheduler, and
 * the requested flag stops the completion callback from dismissing a second time.
 */
package com.valravan.newcolorus.widget;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.PackageProduct;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.fragment.GetFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.PackageInfo;
import com.valravan.newcolorus.util.PopupScheduler;

import java.util.ArrayList;
import java.util.Locale;

public class ProductGetDialog extends LargeTitleDialog {
    /**
     * The reward shown by GetFragment, read again on dismissal to collect its money items.
     */
    private Reward product;
    /**
     * Set once dismissSafely has run. onComplete checks it so that completion after a dismissal
     * does not dismiss again.
     */
    private boolean requested;
    /**
     * Message passed to GetFragment, not the header text. It stays null when newInstance is used.
     */
    private String title;

    public static ProductGetDialog newInstance(Reward product) {
        ProductGetDialog productGetDialog = new ProductGetDialog();
        productGetDialog.setProduct(product);
        return productGetDialog;
    }

    public static ProductGetDialog newInstanceWithTitle(Reward product, String title) {
        ProductGetDialog productGetDialog = new ProductGetDialog();
        productGetDialog.setProduct(product);
        productGetDialog.setTitle(title);
        return productGetDialog;
    }

    @Override
    public void setupViews(View viewGroup) {
        super.setupViews(viewGroup);
    }

    @Override
    protected boolean hasCloseButton() {
        return false;
    }

    @Override
    protected boolean hasDividers() {
        return false;
    }

    @Override
    protected BaseFragment createContentFragment() {
        GetFragment getFragment = new GetFragment();
        getFragment.setRewards(product);
        getFragment.setMessage(title);
        getFragment.setListener(new GetFragment.GetFragmentListener() {
            @Override
            public void onReceive(Object product) {
                // For money products, GOLD and JEWEL each get their own icon and every other money
                // type falls back to jewel_shop_05. The header is get_format filled with
                // MoneyInfo's plural name and tinted with that type's color.
                if (product instanceof MoneyProduct) {
                    MoneyInfo.MoneyType moneyType = ((MoneyProduct) product).getMoneyType();
                    @DrawableRes int resId;
                    switch (moneyType) {
                        case GOLD:
                            resId = R.drawable.gold_shop_01;
                            break;
                        case JEWEL:
                            resId = R.drawable.cash_shop_01;
                            break;
                        default:
                            resId = R.drawable.jewel_shop_05;
                            break;
                    }
                    iconImage.withResource(resId).setColorAndWidth(ContextCompat.getColor(getContext(), R.color.large_title_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310,310).apply();
                    titleView.setText(String.format(Locale.KOREA, getString(R.string.get_format), MoneyInfo.getMultipleName(moneyType)));
                    titleView.setColorFilter(MoneyInfo.getColor(moneyType));
                } else if (product instanceof PackageProduct) {
                    // Only COLOR sets a header text and color; any other package type keeps an
                    // empty title and a white tint. The color pass icon is used for every package
                    // type.
                    PackageInfo.PackageType packageType = ((PackageProduct) product).getPackageType();
                    @ColorInt int color = Color.WHITE;
                    String title = "";
                    switch (packageType) {
                        case COLOR:
                            title = String.format(Locale.KOREA ,getString(R.string.get_format), getString(R.string.color_pass));
                            color = ContextCompat.getColor(getContext(), R.color.color_pass);
                            break;
                    }
                    iconImage.withResource(R.drawable.color_pass_coupon_title_icon).setColorAndWidth(ContextCompat.getColor(getContext(), R.color.large_title_img_bg), ScreenScaler.getInstance().scaleHeight(15)).sizeRes(310,310).apply();
                    titleView.setText(title);
                    titleView.setColorFilter(color);
                }
            }

            @Override
            public void onComplete() {
                // Dismisses only if dismissSafely has not already run for this dialog.
                if (!requested) {
                    dismissSafely();
                }
            }
        });
        return getFragment;
    }

    @Override
    protected void onContentReady() {
    }

    @Override
    protected String getTitle() {
        // No fixed title is given here; the header text is set later by onReceive through
        // titleView.
        return null;
    }

    @Override
    protected boolean isFragmentPanelPadded() {
        return true;
    }

    @Override
    protected boolean isFullWidth() {
        return false;
    }

    @Override
    protected int getTitleColorRes() {
        return R.color.transparent;
    }

    @Override
    protected int getTitleImageColorRes() {
        return R.drawable.jewel_shop_05;
    }

    @Override
    protected int getCloseButtonColorRes() {
        return R.color.transparent;
    }

    private void setProduct (Reward product) {
        this.product = product;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void dismissSafely() {
        // requested is set after the base dismiss. The items' money types are collected in order
        // with duplicates kept, so gold, gold, jewel gives [GOLD, GOLD, JEWEL]. A null product or
        // an empty or null item list delivers nothing.
        super.dismissSafely();
        requested = true;
        if (!ObjectUtils.isNull(product)) {
            ArrayList<MoneyProduct> moneyProducts = product.getRewardItems();
            if (!ObjectUtils.isNull(moneyProducts) && moneyProducts.size() > 0) {
                ArrayList<MoneyInfo.MoneyType> moneyTypes = new ArrayList<>();
                for (MoneyProduct p : moneyProducts) {
                    moneyTypes.add(p.getMoneyType());
                }
                PopupScheduler.getInstance().deliverMoney(moneyTypes);
            }
        }
    }
}
