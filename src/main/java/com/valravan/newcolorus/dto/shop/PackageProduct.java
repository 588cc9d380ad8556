/*
 * Builds a package shop entry from server JSON and offers catalog-wide helpers for the
 * canvas-complete package. The constructor marks the item as a PACKAGE bought in-app and gathers
 * positive jewel, gold and heart prices in that order. It turns resource names into string,
 * colour, array and drawable ids and parses any canvas_set_list into CanvasSet objects. Parcelling
 * appends freeColorDay, monthJewel and titleCode after the ShopItem fields. The static helpers
 * scan the lists held in ShopCatalog, so they see only products already loaded there.
 */
package com.valravan.newcolorus.dto.shop;

import android.os.Parcel;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.ShopCatalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageProduct extends ShopItem {
    private int freeColorDay;
    private int monthJewel;
    private int titleCode; // 타이틀 코드
    private int completeJewel;

    public PackageProduct() {
    }

    public PackageProduct(JSONObject info) throws JSONException {
        super();
        AppLog.error("packageshop : " + info);

        setItemType(ItemInfo.ItemType.PACKAGE);
        // Set whatever product_type says, unlike the money product, which derives its purchase
        // type from it.
        setPurchaseType(Purchase.PurchaseType.IN_APP);
        ArrayList<MoneyProduct> prices = new ArrayList<>();

        if (!info.isNull("jewel")) {
            MoneyProduct product = new MoneyProduct();
            product.setMoneyType(MoneyInfo.MoneyType.JEWEL);
            product.setBasePrice(info.getInt("jewel"));
            // Only positive values become price entries, so a missing key and a 0 both leave that
            // currency out.
            if (product.getBasePrice() > 0)
                prices.add(product);
        }

        if (!info.isNull("gold")) {
            MoneyProduct product = new MoneyProduct();
            product.setMoneyType(MoneyInfo.MoneyType.GOLD);
            product.setBasePrice(info.getInt("gold"));
            if (product.getBasePrice() > 0)
                prices.add(product);
        }

        if (!info.isNull("heart")) {
            MoneyProduct product = new MoneyProduct();
            product.setMoneyType(MoneyInfo.MoneyType.HEART);
            product.setBasePrice(info.getInt("heart"));
            if (product.getBasePrice() > 0)
                prices.add(product);
        }

        setPrices(prices);

        if (!info.isNull("product_seq")) {
            setProductSeq(info.getInt("product_seq"));
        }

        if (!info.isNull("product_code")) {
            setProductCode(info.getString("product_code"));
        }

        if (!info.isNull("origin_cash")) {
            setOriginCash(info.getInt("origin_cash"));
        }

        if (!info.isNull("cash")) {
            // Read straight from cash for every package, with no choice by type.
            setCash(info.getInt("cash"));
        }

        if (!info.isNull("image_path")) {
            String imgResName = info.getString("image_path");

            setUnlockPrice(AndroidUtils.getResourceIdByName(imgResName));
            setProductLimit(AndroidUtils.getResourceIdByName(imgResName + "_list"));
        }
        if (!info.isNull("title")) {
            String imgResName = info.getString("title");

            setTitleResId(AndroidUtils.getStringResId(imgResName));
            // The same title name is also looked up as a colour resource, and that id is kept as
            // titleCode.
            titleCode = AndroidUtils.getColorResId(imgResName);
        }
        if (!info.isNull("detail")) {
            String detailResName = info.getString("detail");
            // One detail name yields three ids: its string, an array resource stored as
            // detailColor, and a string named with a _sub suffix.
            setDetailResId(AndroidUtils.getStringResId(detailResName));
            setDetailColor(AndroidUtils.getArrayResId(detailResName));
            setSubDetailResId(AndroidUtils.getStringResId(detailResName + "_sub"));
        }
        if(!info.isNull("detail_img")) {
            String imgResName = info.getString("detail_img");
            // Keeps the raw name alongside its resolved id, since the base parcel carries both.
            setImageResName(imgResName);
            setDetailImgResId(AndroidUtils.getResourceIdByName(imgResName));
        }
        if(!info.isNull("mark")) {
            setMark(info.getInt("mark"));
        }
        if(!info.isNull("color_free_day")) {
            freeColorDay = info.getInt("color_free_day");
        }
        if(!info.isNull("month_jewel")) {
            monthJewel = info.getInt("month_jewel");
        }
        if (!info.isNull("canvas_set_list")) {
            ArrayList<CanvasSet> canvasSets = new ArrayList<>();
            // Each element must be a JSON object; a non-object entry makes getJSONObject throw and
            // aborts the whole constructor.
            JSONArray jsonArray = info.getJSONArray("canvas_set_list");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                canvasSets.add(new CanvasSet(jsonArray.getJSONObject(i)));
            }
            setCanvasSets(canvasSets);
        }

        // The product type comes from JSON here; if the key is absent it stays at the field
        // default of 0.
        if (!info.isNull("product_type")) {
            setProductType(info.getInt("product_type"));
        }

        if (!info.isNull("product_code")) {
            setProductCode(info.getString("product_code"));
        }

        if (!info.isNull("cplt_jewel")) {
            completeJewel = info.getInt("cplt_jewel");
        }

        if (!info.isNull("is_onetime")) {
            setOneTime(info.getInt("is_onetime") == 1);
        }

        if (!info.isNull("have_yn")) {
            setHaveYn("Y".equals(info.getString("have_yn")));
        }
    }

    /**
     * Reads follow super(in) in the same order writeToParcel writes them. completeJewel is not in
     * the parcel, so a copy restored here reports 0 from getCompleteJewel.
     */
    protected PackageProduct(Parcel in) {
        super(in);
        freeColorDay = in.readInt();
        monthJewel = in.readInt();
        titleCode = in.readInt();
    }

    public static final Creator<PackageProduct> CREATOR = new Creator<PackageProduct>() {
        @Override
        public PackageProduct createFromParcel(Parcel in) {
            return new PackageProduct(in);
        }

        @Override
        public PackageProduct[] newArray(int size) {
            return new PackageProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(freeColorDay);
        dest.writeInt(monthJewel);
        dest.writeInt(titleCode);
    }

    public int getCompleteJewel() {
        return completeJewel;
    }

    // 캔버스 전체 구매 팩 가격
    public static int getCanvasCompletePackageJewel() {
        // Returns the complete-jewel value of the first canvas-complete package in
        // ShopCatalog.allProducts, or 0 when none is loaded.
        for (PackageProduct product : ShopCatalog.allProducts) {
            if (product.getProductType() == ItemInfo.Shop_Tap_Items.CANVAS_COMPLETE_PACKAGE.ordinal()) {
                return product.getCompleteJewel();
            }
        }
        return 0;
    }

    /**
     * Sets the owned flag on every canvas-complete package in both catalog lists, so lookups
     * through either list agree.
     */
    public static void setCanvasCompletePackagesFlag(boolean flag) {
        for (PackageProduct product : ShopCatalog.allProducts) {
            if (product.getProductType() == ItemInfo.Shop_Tap_Items.CANVAS_COMPLETE_PACKAGE.ordinal()) {
                product.setHaveYn(flag);
            }
        }

        for (PackageProduct product : ShopCatalog.productList) {
            if (product.getProductType() == ItemInfo.Shop_Tap_Items.CANVAS_COMPLETE_PACKAGE.ordinal()) {
                product.setHaveYn(flag);
            }
        }
    }
}
