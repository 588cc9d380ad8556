/*
 * Hosts one purchase panel at a time as a child fragment and relays that panel's outcome to the
 * code that opened the dialog. The caller passes the item and its ItemType through setItem, plus a
 * Listener or a Callback, before the view is set up. setupViews then picks a fragment class for
 * the type, wraps the item in a Purchase and hands both the Purchase and this dialog, as
 * PurchaseListener, to the fragment. The fragment's callbacks go to the Listener when one is set,
 * otherwise to the Callback, and three of the four close the dialog.
 */
package com.valravan.newcolorus.widget.purchase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.PackageProduct;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.fragment.purchase.CashItemRenderer;
import com.valravan.newcolorus.fragment.purchase.ContestPurchaseItem;
import com.valravan.newcolorus.fragment.purchase.MentalAnalyticsPurchaseItem;
import com.valravan.newcolorus.fragment.purchase.MonthlyPackageRenderer;
import com.valravan.newcolorus.fragment.purchase.PackagePurchaseFragment;
import com.valravan.newcolorus.fragment.purchase.PalettePurchaseFragment;
import com.valravan.newcolorus.fragment.purchase.PurchaseCanvasItem;
import com.valravan.newcolorus.fragment.purchase.PurchaseFragment;
import com.valravan.newcolorus.fragment.purchase.RePublishPanel;
import com.valravan.newcolorus.fragment.purchase.WallpaperPurchaseBinder;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.PackageInfo;
import com.valravan.newcolorus.util.PopupScheduler;

import java.util.HashMap;

public class PurchaseDialog<T> extends BaseDialogFragment
        implements PurchaseFragment.PurchaseListener {
    /**
     * Child fragment tags, one per panel type, chosen by tagFor and used by findFragment to locate
     * an existing panel before a new one is added.
     */
    public final String canvasSetTag = "canvas_set_purchase";
    public final String paletteTag = "palette_purchase";
    public final String moneyTag = "money_purchase";
    public final String mentalAnalyticsTag = "mental_analytics_purchase";
    public final String wallpaperTag = "wallpaper_purchase";
    public final String shopTag = "shop_purchase";
    public final String rePublishTag = "re_publish";
    public final String contestTag = "contest_purchase";
    public final String monthlyCashTag = "monthly_cash";

    /**
     * Set only through setCallback and returned unchanged in Callback.onConfirm; Listener users
     * never receive it.
     */
    private HashMap<String, Object> extraParams;

    /**
     * When both listener and callback are set, every forwarding method uses listener alone.
     */
    private Listener<T> listener;
    private Callback<T> callback;
    private T item;
    /**
     * initialType is the panel shown on setup; showPanel moves currentType into previousType so
     * hideFragment can remove the panel shown before.
     */
    private ItemInfo.ItemType initialType;
    private ItemInfo.ItemType previousType;
    private ItemInfo.ItemType currentType;
    /**
     * Passed to each bound panel through setUseShopDialog.
     */
    private boolean hasPurchaseLimit;

    /**
     * Attached with setAttributes to canvas set and wallpaper purchases only.
     */
    private HashMap<String, Object> purchaseExtras;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_purchase;
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);

        // initialType comes from setItem; if it is still null here, showPanel adds no panel at
        // all.
        showPanel(initialType);
    }

    @Override
    public void initData() {
        super.initData();

        // The money snapshot is saved as the dialog initializes, before any panel can charge or
        // reward; onRewardReady later passes MoneyInfo.getChangedMoneyTypes to PopupScheduler.
        MoneyInfo.saveMoneySnapshot();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
    }

    @Override
    public void initListeners(View v) {
        super.initListeners(v);
    }

    @Override
    public void initExtras(View v) {
        super.initExtras(v);
    }

    @Override
    public void onChargeRequested(MoneyInfo.MoneyType moneyType) {
        // A null moneyType is handled as a cancel; either way the dialog is dismissed afterwards.
        if (!ObjectUtils.isNull(moneyType)) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onMoneyTypeSelected(moneyType);
            } else if (!ObjectUtils.isNull(callback)) {
                callback.onMoneyTypeSelected(moneyType);
            }
        } else {
            if (!ObjectUtils.isNull(listener)) {
                listener.onCancel();
            } else if (!ObjectUtils.isNull(callback)) {
                callback.onCancel();
            }
        }
        dismiss();
    }

    @Override
    public void onAdClicked() {
        // An ad click closes the dialog without telling listener or callback.
        dismiss();
    }

    @Override
    public void onRewardReady() {
        // Confirms the item the dialog was opened with, adding extraParams for Callback; changed
        // money types then go to PopupScheduler before the dialog closes.
        if (!ObjectUtils.isNull(listener)) {
            listener.onConfirm(item);
        } else if (!ObjectUtils.isNull(callback)) {
            callback.onConfirm(item, extraParams);
        }
        PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

        dismiss();
    }

    @Override
    public void onPurchaseDismissed() {
        // Unlike the other handlers, a retry is requested but the dialog stays open.
        if (!ObjectUtils.isNull(listener)) {
            listener.onRetry();
        } else if (!ObjectUtils.isNull(callback)) {
            callback.onRetry();
        }
    }

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public void setCallback(HashMap<String, Object> extraParams, Callback<T> callback) {
        this.extraParams = extraParams;
        this.callback = callback;
    }

    /**
     * item has to match itemType because bindPurchase casts it: CanvasSet for CANVAS_SET and
     * WALLPAPER, then Palette, MoneyProduct, ScoreSummary, ShopItem, Contest and GalleryItem for
     * PALETTE, MONEY, MENTAL_ANALYTICS, SHOP, CONTEST and RE_PUBLISH; a mismatch throws
     * ClassCastException.
     */
    public void setItem(ItemInfo.ItemType itemType, T item, boolean usePurchaseLimit) {
        this.item = item;
        this.initialType = itemType;
        this.hasPurchaseLimit = usePurchaseLimit;
    }

    public void setPurchaseExtras(HashMap<String, Object> purchaseExtras) {
        this.purchaseExtras = purchaseExtras;
    }

    private void showPanel(ItemInfo.ItemType type) {
        // previousType must be recorded before hideFragment, which removes the fragment for
        // previousType. Showing the same type twice removes its fragment first, so findFragment
        // returns null and a fresh fragment is added.
        previousType = currentType;
        currentType = type;
        hideFragment(type);
        Fragment fragment = findFragment(type);
        if (ObjectUtils.isNull(fragment)) {
            addFragment(type);
        } else {
            showFragment(fragment, type);
        }
    }

    private void addFragment(ItemInfo.ItemType type) {
        if (ObjectUtils.isNull(type)) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // createFragment returns null for a type with no panel, such as MONTHLY_CASH, and then
        // nothing is added.
        Fragment fragment = createFragment(type, item);
        if (!ObjectUtils.isNull(fragment)) {
            bindPurchase(fragment, type, item);
            // commitAllowingStateLoss lets the commit run even after the host state is saved,
            // though the change is then not kept if that state is restored.
            fragmentTransaction.
                    add(R.id.purchase_framelayout_fragment_panel, fragment, tagFor(type)).commitAllowingStateLoss();
        }
    }

    private void showFragment(Fragment fragment, ItemInfo.ItemType type) {
        if (ObjectUtils.isNull(fragment) || ObjectUtils.isNull(type)) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // An existing panel is rebound so it gets a Purchase built from the current item.
        bindPurchase(fragment, type, item);
        fragmentTransaction.show(fragment).commitAllowingStateLoss();
    }

    public void hideFragment(ItemInfo.ItemType itemType) {
        // itemType is only checked for null; the fragment removed is the one tagged for
        // previousType.
        if (ObjectUtils.isNull(itemType)) return;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = findFragment(previousType);
        if (!ObjectUtils.isNull(fragment)) {
            fragmentTransaction.remove(fragment).commitAllowingStateLoss();
            // Running the removal at once keeps the findFragment call that follows in showPanel
            // from still seeing the removed fragment.
            fragmentManager.executePendingTransactions();
        }
    }

    private Fragment findFragment(ItemInfo.ItemType type) {
        if (ObjectUtils.isNull(type)) {
            return null;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        return fragmentManager.findFragmentByTag(tagFor(type));
    }

    private String tagFor(ItemInfo.ItemType type) {
        // A null type, or any type not listed below, maps to the empty string.
        if (ObjectUtils.isNull(type)) return "";
        switch (type) {
            case CANVAS_SET:
                return canvasSetTag;
            case PALETTE:
                return paletteTag;
            case MONEY:
                return moneyTag;
            case MENTAL_ANALYTICS:
                return mentalAnalyticsTag;
            case WALLPAPER:
                return wallpaperTag;
            case SHOP:
                return shopTag;
            case CONTEST:
                return contestTag;
            case RE_PUBLISH:
                return rePublishTag;
            case MONTHLY_CASH:
                return monthlyCashTag;
        }
        return "";
    }

    /**
     * bindPurchase casts to the same classes chosen here, so both switches have to make the same
     * choices for each type.
     */
    private Fragment createFragment(ItemInfo.ItemType type, T item) {
        if (ObjectUtils.isNull(type)) {
            return null;
        }
        switch (type) {
            case CANVAS_SET:
                return new PurchaseCanvasItem();
            case PALETTE:
                return new PalettePurchaseFragment();
            case MONEY:
                return new CashItemRenderer();
            case MENTAL_ANALYTICS:
                return new MentalAnalyticsPurchaseItem();
            case WALLPAPER:
                return new WallpaperPurchaseBinder();
            case SHOP:
                // For SHOP the panel follows the wrapped item: MONEY uses CashItemRenderer,
                // PACKAGE uses MonthlyPackageRenderer when its product type equals the
                // JEWEL_PACKAGE ordinal and PackagePurchaseFragment otherwise.
                ShopItem shopItem = (ShopItem) item;
                if (shopItem.getItemType() == ItemInfo.ItemType.MONEY) {

                    return new CashItemRenderer();
                } else if (shopItem.getItemType() == ItemInfo.ItemType.PACKAGE) {
                    if (shopItem.getProductType() == ItemInfo.Shop_Tap_Items.JEWEL_PACKAGE.ordinal()) {
                        return new MonthlyPackageRenderer();
                    } else {
                        return new PackagePurchaseFragment();
                    }

                }
                // other shop items fall back to the contest panel
                return new ContestPurchaseItem();
            case CONTEST:
                return new ContestPurchaseItem();
            case RE_PUBLISH:
                return new RePublishPanel();
        }
        return null;
    }

    private void bindPurchase(Fragment fragment, ItemInfo.ItemType type, T item) {
        // With a null fragment, type or item nothing is bound, so the panel gets neither a
        // Purchase nor this dialog as listener.
        if (ObjectUtils.isNull(fragment) || ObjectUtils.isNull(type) || ObjectUtils.isNull(item)) {
            return;
        }
        switch (type) {
            case CANVAS_SET:
                ((PurchaseCanvasItem) fragment).setPurchase(getCanvasSetPurchase((CanvasSet) item));
                break;
            case PALETTE:
                ((PalettePurchaseFragment) fragment).setPurchase(getPalettePurchase((Palette) item));
                break;
            case MONEY:
                ((CashItemRenderer) fragment).setPurchase(getMoneyPurchase((MoneyProduct) item));
                break;
            case MENTAL_ANALYTICS:
                ((MentalAnalyticsPurchaseItem) fragment).setPurchase(getMentalAnalyticsPurchase((ScoreSummary) item));
                break;
            case WALLPAPER:
                ((WallpaperPurchaseBinder) fragment).setPurchase(getWallpaperPurchase((CanvasSet) item));
                break;
            case SHOP:
                ShopItem shopItem = (ShopItem) item;
                if (shopItem.getItemType() == ItemInfo.ItemType.MONEY) {
                    // In-app money uses the Purchase constructor that takes the product name; any
                    // other purchase type is passed through as it is to getExchangePurchase.
                    if (shopItem.getPurchaseType() == Purchase.PurchaseType.IN_APP) {
                        ((CashItemRenderer) fragment).setPurchase(getInAppMoneyPurchase(toMoneyItem((com.valravan.newcolorus.dto.shop.MoneyProduct) shopItem)));
                    } else {
                        ((CashItemRenderer) fragment).setPurchase(getExchangePurchase(shopItem, toMoneyItem((com.valravan.newcolorus.dto.shop.MoneyProduct) shopItem)));

                    }
                } else if (shopItem.getItemType() == ItemInfo.ItemType.PACKAGE) {
                    if (shopItem.getProductType() == ItemInfo.Shop_Tap_Items.JEWEL_PACKAGE.ordinal()) {
                        ((MonthlyPackageRenderer) fragment).setPurchase(getPackagePurchase(toPackageItem((com.valravan.newcolorus.dto.shop.PackageProduct) shopItem)));

                    } else {
                        ((PackagePurchaseFragment) fragment).setPurchase(getPackagePurchase(toPackageItem((com.valravan.newcolorus.dto.shop.PackageProduct) shopItem)));

                    }
                }
                // A SHOP item of any other item type gets no Purchase here, only the shared
                // settings below.
                break;
            case CONTEST:
                ((ContestPurchaseItem) fragment).setPurchase(getContestPurchase((Contest) item));
                break;
            case RE_PUBLISH:
                ((RePublishPanel) fragment).setPurchase(getRePublishPurchase((GalleryItem) item));
                break;
        }

        // Every created panel is cast to PurchaseFragment here, so a panel class that does not
        // implement it throws ClassCastException.
        PurchaseFragment purchaseFragment = (PurchaseFragment) fragment;
        purchaseFragment.setUseShopDialog(hasPurchaseLimit);
        purchaseFragment.setListener(this);
    }

    private Purchase getCanvasSetPurchase(CanvasSet item) {
        Purchase purchase;
        // With productSeq 0 the purchase is an ITEM keyed by getCanvasSetSeq; otherwise it is
        // built from productSeq and productCode with no purchase type given.
        if (item.getProductSeq() == 0) {
            purchase = new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.CANVAS_SET, item, item.getCanvasSetSeq());
        } else {
            purchase = new Purchase<>(ItemInfo.ItemType.CANVAS_SET, item, item.getProductSeq(), item.getProductCode());
        }
        purchase.setAttributes(purchaseExtras);
        return purchase;
    }

    private Purchase getPalettePurchase(Palette item) {
        return new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.PALETTE, item, item.getSeq());
    }

    private Purchase getMoneyPurchase(MoneyProduct item) {
        // Always EXCHANGE with the amount as value, unlike getInAppMoneyPurchase below, which uses
        // the name constructor.
        return new Purchase<>(Purchase.PurchaseType.EXCHANGE, ItemInfo.ItemType.MONEY, item, item.getAmount());
    }

    private Purchase getInAppMoneyPurchase(MoneyProduct item) {
        return new Purchase<>(ItemInfo.ItemType.MONEY, item, item.getAmount(), item.getName());
    }

    private Purchase getExchangePurchase(ShopItem shopItem, MoneyProduct item) {
        return new Purchase<>(shopItem.getPurchaseType(), ItemInfo.ItemType.MONEY, item, item.getAmount());
    }

    private Purchase getPackagePurchase(PackageProduct item) {
        return new Purchase<>(ItemInfo.ItemType.PACKAGE, item, item.getPrice(), item.getTitle());
    }

    private Purchase getMentalAnalyticsPurchase(ScoreSummary item) {
        // Mental analytics, wallpaper, contest and re-publish purchases are ITEM purchases passing
        // -1 as the last argument where other ITEM purchases pass a seq.
        return new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.MENTAL_ANALYTICS, item, -1);
    }

    private Purchase getWallpaperPurchase(CanvasSet item) {
        Purchase purchase
                = new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.WALLPAPER, item, -1);
        purchase.setAttributes(purchaseExtras);
        return purchase;
    }

    private Purchase getContestPurchase(Contest contest) {
        return new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.CONTEST, contest, -1);
    }

    private Purchase getRePublishPurchase(GalleryItem galleryitem) {
        return new Purchase<>(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.RE_PUBLISH, galleryitem, -1);
    }

    private MoneyProduct toMoneyItem(com.valravan.newcolorus.dto.shop.MoneyProduct item) {

        // Starts from getFirstPrice, or a new MoneyProduct when that is null, then overwrites its
        // fields from the shop product, each setter taking the getter paired with it as written.
        MoneyProduct money = item.getFirstPrice();
        if (ObjectUtils.isNull(money)) money = new MoneyProduct();
        money.setAmount(item.getProductSeq());
        money.setBonusAmount(item.getUnlockPrice());
        money.setCount(item.getTitleResId());
        money.setBonusCount(item.getDetailResId());
        money.setSortOrder(item.getCash());
        money.setName(item.getProductCode());

        money.setName(item.getProductCode());
        money.setTier(item.getOriginPrice());
        money.setDescription(item.getStorePrice());
        return money;
    }

    private PackageProduct toPackageItem(com.valravan.newcolorus.dto.shop.PackageProduct item) {
        PackageProduct pkg = new PackageProduct();
        PackageInfo.PackageType packageType;
        // A package with any prices is typed MONEY and one without is typed ETC; the same prices
        // list also becomes the package items.
        if (item.getPrices().size() > 0)
            packageType = PackageInfo.PackageType.MONEY;
        else
            packageType = PackageInfo.PackageType.ETC;
        pkg.setPackageType(packageType);
        pkg.setPrice(item.getProductSeq());
        pkg.setItems(item.getPrices());
        pkg.setSlots(item.getUnlockPrice());
        pkg.setPeriod(item.getTitleResId());
        pkg.setBonus(item.getDetailResId());
        pkg.setDuration(item.getSubDetailResId());
        pkg.setLimit(item.getDetailImgResId());
        pkg.setRank(item.getDetailColor());
        pkg.setLevel(item.getCash());
        pkg.setTitle(item.getProductCode());
        pkg.setDescription(item.getStorePrice());
        pkg.setStock(item.getProductType());
        return pkg;
    }

    /**
     * Differs from Listener only in onConfirm, which also receives the extraParams given to
     * setCallback.
     */
    public interface Callback<T> {

        void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType);

        void onConfirm(T item, HashMap<String, Object> extraParams);

        void onCancel();

        void onRetry();
    }

    public interface Listener<T> {

        void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType);

        void onConfirm(T item);

        void onCancel();

        void onRetry();
    }
}
