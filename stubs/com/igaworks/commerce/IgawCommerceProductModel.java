// Stand-in for the IGAWorks commerce product: holds the purchase fields it is given.
package com.igaworks.commerce;

public class IgawCommerceProductModel {
    private final String name;
    private final String productId;
    private final Double price;
    private final double discount;
    private final int quantity;
    private final IgawCommerce.Currency currency;

    private IgawCommerceProductModel(String name, String productId, Double price, double discount, int quantity, IgawCommerce.Currency currency) {
        this.name = name;
        this.productId = productId;
        this.price = price;
        this.discount = discount;
        this.quantity = quantity;
        this.currency = currency;
    }

    /**
     * Unlike the library, category and extraAttrs are dropped here.
     */
    public static IgawCommerceProductModel create(String name, String productId, Double price, double discount, int quantity, IgawCommerce.Currency currency, Object category, Object extraAttrs) {
        return new IgawCommerceProductModel(name, productId, price, discount, quantity, currency);
    }

    @Override
    public String toString() {
        return name + "/" + productId + " " + price + " -" + discount + " x" + quantity + " " + currency;
    }
}
