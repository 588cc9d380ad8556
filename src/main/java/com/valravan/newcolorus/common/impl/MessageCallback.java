/*
 * Single-method hook that hands an android.os.Message to its listener.
 */
package com.valravan.newcolorus.common.impl;

import android.os.Message;

public interface MessageCallback {
    void onMessage(Message message);
}
