/*
 * Builds a currency shop entry from a server JSON object and carries it between Android components
 * as a Parcelable. The constructor uses product_type to pick the purchase type and the real price.
 * It collects positive jewel, gold and heart prices into the inherited price list and resolves
 * resource names into ids. The parcel constructor and writeToParcel both defer to ShopItem first,
 * then handle the two extra ints in the same order.
 */
package com.valravan.newcolorus.dto.shop;

import android.os.Parcel;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyProduct extends ShopItem {
    private int freeColorDay; // 해금 팔레트 사용기간
    private int originPrice; // 원래가격

    public MoneyProduct() {
    }

    public MoneyProduct(JSONObject info) throws JSONException {
        super();
        // Stays -1 when product_type is absent, which matches neither branch below, so the
        // purchase type stays null and cash stays 0.
        int productType = -1;
        if (!info.isNull("product_type")) {
            productType = info.getInt("product_type");
        }

        setProductType(productType);

        setItemType(ItemInfo.ItemType.MONEY);

        // Jewel items are store purchases priced from cash. Gold items are exchanges priced from
        // buy_price. Both land in the same cash field.
        if(productType == ItemInfo.Shop_Tap_Items.JEWEL.ordinal()){
            setPurchaseType(Purchase.PurchaseType.IN_APP);
            if (!info.isNull("cash")) {
                setCash(info.getInt("cash"));
            }
        } else if (productType == ItemInfo.Shop_Tap_Items.GOLD.ordinal()){
            setPurchaseType(Purchase.PurchaseType.EXCHANGE);
            if (!info.isNull("buy_price")) {
                setCash(info.getInt("buy_price"));
            }
        }

        // These are the dto.MoneyProduct price entries, not this class, which is why the full name
        // is used.
        ArrayList<com.valravan.newcolorus.dto.MoneyProduct> prices = new ArrayList<>();

        if (!info.isNull("jewel")) {
            com.valravan.newcolorus.dto.MoneyProduct product = new com.valravan.newcolorus.dto.MoneyProduct();
            product.setMoneyType(MoneyInfo.MoneyType.JEWEL);
            product.setBasePrice(info.getInt("jewel"));
            // Zero or negative prices are dropped, so {"jewel":0,"gold":300} yields one gold
            // entry. The fixed jewel, gold, heart order decides what getFirstPrice returns.
            if (product.getBasePrice() > 0)
                prices.add(product);
        }

        if(!info.isNull("gold")){
            com.valravan.newcolorus.dto.MoneyProduct product = new com.valravan.newcolorus.dto.MoneyProduct();
            product.setMoneyType(MoneyInfo.MoneyType.GOLD);
            product.setBasePrice(info.getInt("gold"));
            if(product.getBasePrice() > 0)
                prices.add(product);
        }

        if (!info.isNull("heart")) {
            com.valravan.newcolorus.dto.MoneyProduct product = new com.valravan.newcolorus.dto.MoneyProduct();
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

        if (!info.isNull("image_path")) {
            String imgResName = info.getString("image_path");
            AppLog.debug("imgResName : " + imgResName);

            // One image name feeds two resource lookups: the name itself goes to unlockPrice, and
            // the name plus _list goes to productLimit.
            setUnlockPrice(AndroidUtils.getResourceIdByName(imgResName));
            setProductLimit(AndroidUtils.getResourceIdByName(imgResName + "_list"));
        }
        if (!info.isNull("title")) {
            setTitleResId(AndroidUtils.getStringResId(info.getString("title")));
        }
        if (!info.isNull("detail")) {
            setDetailResId(AndroidUtils.getStringResId(info.getString("detail")));
        }
        if(!info.isNull("detail_img")) {
            setDetailImgResId(AndroidUtils.getResourceIdByName(info.getString("detail_img")));
        }
        if (!info.isNull("mark")) {
            setMark(info.getInt("mark"));
        }
        if (!info.isNull("color_free_day")) {
            freeColorDay = info.getInt("color_free_day");
        }
        // Later keys overwrite earlier ones, so with origin_jewel 100 and origin_heart 5 both
        // present, getOriginPrice returns 5.
        if (!info.isNull("origin_jewel")) {
            originPrice = info.getInt("origin_jewel");
        }
        if (!info.isNull("origin_gold")) {
            originPrice = info.getInt("origin_gold");
        }
        if (!info.isNull("origin_heart")) {
            originPrice = info.getInt("origin_heart");
        }
        if (!info.isNull("is_onetime")) {
            // Only 1 means one-time; any other number gives false.
            setOneTime(info.getInt("is_onetime") == 1);
        }
        if (!info.isNull("have_yn")) {
            // Only the exact string Y counts as owned.
            setHaveYn("Y".equals(info.getString("have_yn")));
        }
    }

    /**
     * Must read after super(in) and in the order writeToParcel writes, or every later value
     * shifts.
     */
    protected MoneyProduct(Parcel in) {
        super(in);
        freeColorDay = in.readInt();
        originPrice = in.readInt();
    }

    public static final Creator<MoneyProduct> CREATOR = new Creator<MoneyProduct>() {
        @Override
        public MoneyProduct createFromParcel(Parcel in) {
            return new MoneyProduct(in);
        }

        @Override
        public MoneyProduct[] newArray(int size) {
            return new MoneyProduct[size];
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
        dest.writeInt(originPrice);
    }

    public int getOriginPrice() {
        return originPrice;
    }
}
