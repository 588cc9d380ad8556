/*
 * Callback that hands a changed boolean value to its listener.
 */
package com.valravan.newcolorus.common.impl;

public interface BoolCallback {
    void onChanged(boolean value);
}
