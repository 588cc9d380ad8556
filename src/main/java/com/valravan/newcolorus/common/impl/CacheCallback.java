/*
 * Hooks for the start, result and error of a cache task, called by AndroidUtils.clearCache in that
 * order.
 */
package com.valravan.newcolorus.common.impl;

public interface CacheCallback {
    void onStart();
    void onResult(Object object);
    void onError();
}
