/*
 * Describes a money product that can be bought, and passes it between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both. fromShopItem copies a ShopItem's
 * values into fields whose meanings differ from their names, as the trailing field comments
 * record. getBonus turns the gap between the base price and a given price into a percentage
 * rounded to a multiple of five.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.info.MoneyInfo;

public class MoneyProduct implements Parcelable {

    private MoneyInfo.MoneyType moneyType;
    private int amount;//product_seq
    private int bonusAmount;//unlock_price
    private int count;//title_res_id
    private int bonusCount;//detail_res_id
    private int basePrice;
    private int sortOrder;//cash
    private String name;
    private int tier;
    private String description;//list_image_res

    public MoneyProduct() {
    }

    protected MoneyProduct(Parcel in) {
        // The money type travels as its enum ordinal. Because writeToParcel writes 0 for a null
        // type, a null type comes back as the first MoneyType constant, not as null.
        moneyType = MoneyInfo.MoneyType.values()[in.readInt()];
        amount = in.readInt();
        bonusAmount = in.readInt();
        count = in.readInt();
        bonusCount = in.readInt();
        basePrice = in.readInt();
        sortOrder = in.readInt();
        name = in.readString();
        tier = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (!ObjectUtils.isNull(moneyType)) {
            dest.writeInt(moneyType.ordinal());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(amount);
        dest.writeInt(bonusAmount);
        dest.writeInt(count);
        dest.writeInt(bonusCount);
        dest.writeInt(basePrice);
        dest.writeInt(sortOrder);
        dest.writeString(name);
        dest.writeInt(tier);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MoneyProduct> CREATOR = new Parcelable.Creator<MoneyProduct>() {
        @Override
        public MoneyProduct createFromParcel(Parcel in) {
            return new MoneyProduct(in);
        }

        @Override
        public MoneyProduct[] newArray(int size) {
            return new MoneyProduct[size];
        }
    };

    public int getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(int basePrice) {
        this.basePrice = basePrice;
    }

    public int getBonusAmount() {
        return bonusAmount;
    }

    public void setBonusAmount(int bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public void setBonusCount(int bonusCount) {
        this.bonusCount = bonusCount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(MoneyInfo.MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Fills the object returned by getFirstPrice, or a new empty product when that is null, and
     * then overwrites the seven fields below. moneyType, basePrice and tier keep the values the
     * first price already had, or their defaults on a new object.
     */
    public static MoneyProduct fromShopItem(ShopItem shopItem) {
        MoneyProduct item = shopItem.getFirstPrice();
        if (ObjectUtils.isNull(item)) {
            item = new MoneyProduct();
        }
        item.setAmount(shopItem.getProductSeq());
        item.setBonusAmount(shopItem.getUnlockPrice());
        item.setCount(shopItem.getTitleResId());
        item.setBonusCount(shopItem.getDetailResId());
        item.setSortOrder(shopItem.getCash());
        item.setName(shopItem.getProductCode());
        item.setDescription(shopItem.getStorePrice());
        return item;
    }

    /**
     * The percent is (basePrice - price) / price * 100, cut toward zero, then rounded to a
     * multiple of five, where a positive remainder of 3 or 4 rounds up. For example, basePrice 76
     * and price 64 give 18.75, which is cut to 18; 18 % 5 is 3, so the quotient 3 becomes 4 and
     * the result is 20. With basePrice 75 the percent is 17.1875, 17 % 5 is 2, and the result is
     * 15.
     */
    public int getBonus(int price) {
        AppLog.debug("getBonus : " + getBasePrice() + " / " + price);

        int bonus = 0;
        float percent = (float) (getBasePrice() - price) / (float) price;
        percent *= 100;

        bonus = (int) percent;
        int mod = bonus % 5;
        bonus = bonus / 5 + (mod >= 3 ? 1 : 0);
        bonus *= 5;

        return bonus;
    }

}
