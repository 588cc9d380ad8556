/*
 * Defines the news categories, separating notices from events.
 */
package com.valravan.newcolorus.info;

public class NewsInfo {

    public enum NewsType {
        NOTICE,
        EVENT
    }
}
