/*
 * Pairs a key and value that can't change after construction with a count set through withCount,
 * and with a tag that no member assigns, so getTag always returns null.
 */
package com.valravan.newcolorus.dto;

public class KeyValueItem {

    private String key;
    private String value;
    private int count;
    private String tag;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Sets count on this same instance and returns it, so the call chains after the constructor.
     */
    public KeyValueItem withCount(int count) {
        this.count = count;
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public KeyValueItem self() {
        return this;
    }
}
