/*
 * Holds the view state enum: none, open, close or working.
 */
package com.valravan.newcolorus.common.impl;

public interface ViewStats {
    enum Stats{NONE, OPEN, CLOSE, WORKING}
}
