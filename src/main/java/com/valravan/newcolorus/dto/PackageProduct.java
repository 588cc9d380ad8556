/*
 * Holds the settings of a sales package: its type, title, description, a list of MoneyProduct
 * items, and integer values for slots, level, period, duration, price, stock, bonus, rank and
 * limit. The accessors do no checks. Three accessor pairs keep their value in a field with a
 * different name, as noted on each pair. Items starts as an empty list, and period and items can
 * only be written.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.info.PackageInfo;

import java.util.ArrayList;

public class PackageProduct {

    private PackageInfo.PackageType packageType;
    private int seq;
    private String title;
    private ArrayList<MoneyProduct> items = new ArrayList<>();
    private String description;

    private int slots;
    private int level;
    private int period;
    private int duration;
    private int price;
    private int stock;

    private int bonus;
    private int rank;

    private int limit;

    public PackageInfo.PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageInfo.PackageType packageType) {
        this.packageType = packageType;
    }

    public void setItems(ArrayList<MoneyProduct> items) {
        this.items = items;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getBonus() {
        return bonus;
    }

    /**
     * Stores its argument in bonus, whatever the parameter is called.
     */
    public void setBonus(int price) {
        this.bonus = price;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * getSlots and setSlots both use the price field, so a value set here comes back through
     * getSlots.
     */
    public int getSlots() {
        return this.price;
    }

    public void setSlots(int slots) {
        this.price = slots;
    }

    /**
     * getPrice and setPrice both use the slots field.
     */
    public int getPrice() {
        return this.slots;
    }

    public void setPrice(int price) {
        this.slots = price;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The bonus rate is kept in the seq field, and no other accessor reads that field.
     */
    public void setBonusRate(int bonusRate) {
        this.seq = bonusRate;
    }

    public int getBonusRate() {
        return this.seq;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStock() {
        return this.stock;
    }
}
