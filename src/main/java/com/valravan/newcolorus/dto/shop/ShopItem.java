/*
 * Base shop entry extended by the money, package and art package items. It holds catalog values,
 * resource ids and lists that subclasses fill from JSON through the setters. As a Parcelable it
 * writes the three typed lists first, then enum ordinals, ints and strings, and reads them back in
 * exactly that order. Subclasses call the parent constructor and the parent writeToParcel first
 * and append their own fields after. getFirstPrice returns the head of the price list, whose order
 * comes from the subclasses.
 */
package com.valravan.newcolorus.dto.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.ItemInfo;

import java.util.ArrayList;

public class ShopItem implements Parcelable {
    private int productSeq; // 상품 고유번호
    private ItemInfo.ItemType itemType; // 아이템 종류 타입(money, shop...)
    /**
     * Compared against ItemInfo.Shop_Tap_Items ordinals, for example to find the canvas-complete
     * package; defaults to 0.
     */
    private int productType;
    private Purchase.PurchaseType purchaseType; // 결제 종류 (인앱, 교환)
    /**
     * Subclasses store a drawable resource id here, resolved from image_path.
     */
    private int unlockPrice;
    private int originCash; // 원래 가격
    private int cash; // 실제 구매 가격
    private String productCode;
    private int titleResId; // 제목 리소스 id
    private int detailResId; // 상세 정보 리소스 id
    private int detailColor; // 상세 정보 문자 배열 id
    private int subDetailResId; // 상세 정보 리소스 id
    private String imageResName;
    private String storePrice; // 스토어 가격
    private int detailImgResId;
    /**
     * Subclasses store the id of the image_path name plus _list here.
     */
    private int productLimit;
    private int mark;
    /**
     * The three lists start empty, so getters return an empty list rather than null until a setter
     * replaces them. The setters store the passed reference as is.
     */
    private ArrayList<MoneyProduct> prices = new ArrayList<>(); // 돈 가격
    private ArrayList<CanvasSet> canvasSets = new ArrayList<>(); // 캔버스 세트
    private ArrayList<Palette> palettes = new ArrayList<>(); // 팔레트 세트
    private boolean oneTime;
    /**
     * Only copied through the parcel; this class has no setter for it.
     */
    private int sortOrder;
    private boolean haveYn; // 보유여부

    public ShopItem() {
    }

    /**
     * Field order here must match writeToParcel line for line; an insertion on only one side
     * shifts every later read.
     */
    protected ShopItem(Parcel in) {
        prices = in.createTypedArrayList(MoneyProduct.CREATOR);
        canvasSets = in.createTypedArrayList(CanvasSet.CREATOR);
        palettes = in.createTypedArrayList(Palette.CREATOR);
        // Enums travel as ordinals, so reordering the ItemType or PurchaseType constants changes
        // how existing parcels decode. A null written as 0 comes back as the first constant.
        itemType = ItemInfo.ItemType.values()[in.readInt()];
        purchaseType = Purchase.PurchaseType.values()[in.readInt()];
        productSeq = in.readInt();
        sortOrder = in.readInt();
        originCash = in.readInt();
        cash = in.readInt();
        unlockPrice = in.readInt();
        productLimit = in.readInt();
        titleResId = in.readInt();
        detailResId = in.readInt();
        detailColor = in.readInt();
        subDetailResId = in.readInt();
        imageResName = in.readString();
        detailImgResId = in.readInt();
        productCode = in.readString();
        mark = in.readInt();
        productType = in.readInt();
        storePrice = in.readString();
        // Booleans travel as the ints 1 or 0.
        oneTime = in.readInt() == 1;
        haveYn = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is allowed here: writeTypedList records it and createTypedArrayList restores
        // it as null, while each element is rebuilt through its class's CREATOR.
        dest.writeTypedList(prices);
        dest.writeTypedList(canvasSets);
        dest.writeTypedList(palettes);

        // A null enum is written as 0, the same value as the first constant.
        if (!ObjectUtils.isNull(itemType))
            dest.writeInt(itemType.ordinal());
        else
            dest.writeInt(0);

        if (!ObjectUtils.isNull(purchaseType))
            dest.writeInt(purchaseType.ordinal());
        else
            dest.writeInt(0);

        dest.writeInt(productSeq);
        dest.writeInt(sortOrder);
        dest.writeInt(originCash);
        dest.writeInt(cash);
        dest.writeInt(unlockPrice);
        dest.writeInt(productLimit);
        dest.writeInt(titleResId);
        dest.writeInt(detailResId);
        dest.writeInt(detailColor);
        dest.writeInt(subDetailResId);
        dest.writeString(imageResName);
        dest.writeInt(detailImgResId);
        dest.writeString(productCode);
        dest.writeInt(mark);
        dest.writeInt(productType);
        dest.writeString(storePrice);
        // haveYn is written last and read last; subclasses append their fields after this point.
        dest.writeInt(oneTime ? 1 : 0);
        dest.writeInt(haveYn ? 1 : 0);
    }

    /**
     * Rebuilds a parcelled base item as a plain ShopItem. Subclasses supply their own CREATOR so
     * that their extra fields are read.
     */
    public static final Creator<ShopItem> CREATOR = new Creator<ShopItem>() {
        @Override
        public ShopItem createFromParcel(Parcel in) {
            return new ShopItem(in);
        }

        @Override
        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };

    public int getProductSeq() {
        return productSeq;
    }

    public void setProductSeq(int productSeq) {
        this.productSeq = productSeq;
    }

    public int getUnlockPrice() {
        return unlockPrice;
    }

    public void setUnlockPrice(int unlockPrice) {
        this.unlockPrice = unlockPrice;
    }

    public int getProductLimit() {
        return productLimit;
    }

    public void setProductLimit(int productLimit) {
        this.productLimit = productLimit;
    }

    // 원래 가격
    public int getOriginCash() {
        return originCash;
    }

    public void setOriginCash(int originCash) {
        this.originCash = originCash;
    }

    // 실제 가격
    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public ItemInfo.ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemInfo.ItemType itemType) {
        this.itemType = itemType;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Purchase.PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(Purchase.PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getDetailResId() {
        return detailResId;
    }

    public void setDetailResId(int detailResId) {
        this.detailResId = detailResId;
    }

    public int getDetailColor() {
        return detailColor;
    }

    public void setDetailColor(int detailColor) {
        this.detailColor = detailColor;
    }

    public int getSubDetailResId() {
        return subDetailResId;
    }

    public void setSubDetailResId(int subDetailResId) {
        this.subDetailResId = subDetailResId;
    }

    public int getDetailImgResId() {
        return detailImgResId;
    }

    public void setDetailImgResId(int detailImgResId) {
        this.detailImgResId = detailImgResId;
    }

    public ArrayList<MoneyProduct> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<MoneyProduct> prices) {
        // Replaces the list wholesale, including with null, which getFirstPrice tolerates.
        this.prices = prices;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getImageResName() {
        return imageResName;
    }

    public void setImageResName(String imageResName) {
        this.imageResName = imageResName;
    }

    public void setCanvasSets(ArrayList<CanvasSet> canvasSets) {
        this.canvasSets = canvasSets;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public void setStorePrice(String storePrice) {
        this.storePrice = storePrice;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public boolean isHaveYn() {
        return haveYn;
    }

    public void setHaveYn(boolean haveYn) {
        this.haveYn = haveYn;
    }

    /**
     * Returns the first stored price. For JSON-built items that is the jewel entry when present,
     * else gold, else heart. Returns null for a missing or empty list, so callers must check.
     */
    public MoneyProduct getFirstPrice() {
        if (!ObjectUtils.isNull(prices) && prices.size() > 0) {
            return prices.get(0);
        } else {
            return null;
        }
    }

}
