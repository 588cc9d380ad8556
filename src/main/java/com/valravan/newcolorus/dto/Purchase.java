/*
 * Wraps an item to buy with its ItemType, a payload of any type T, a count and a PurchaseType. The
 * constructor that takes a type leaves productId null, while the one that takes a productId always
 * sets IN_APP. Extra values go in attributes, which stays null until setAttributes stores a map;
 * getAttributes returns that same map.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.info.ItemInfo;

import java.util.HashMap;

public class Purchase<T> {
    private ItemInfo.ItemType itemType;
    private T item;
    private int count;
    private String productId;
    private PurchaseType purchaseType;
    private HashMap<String, Object> attributes;

    public enum PurchaseType{
        IN_APP,
        ITEM,
        EXCHANGE,
    }

    public Purchase(PurchaseType type, ItemInfo.ItemType itemType, T item, int count) {
        this.itemType = itemType;
        this.item = item;
        this.count = count;
        this.purchaseType = type;
    }

    /**
     * Sets IN_APP itself, so callers of this form cannot choose another PurchaseType.
     */
    public Purchase(ItemInfo.ItemType itemType, T item, int count, String productId) {
        this.itemType = itemType;
        this.item = item;
        this.count = count;
        this.productId = productId;
        this.purchaseType = PurchaseType.IN_APP;
    }

    public T getItem() {
        return item;
    }

    public ItemInfo.ItemType getItemType(){
        return itemType;
    }

    public int getCount() {
        return count;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }
}
