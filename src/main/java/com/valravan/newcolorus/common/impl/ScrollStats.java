/*
 * Holds the scroll direction enum: none, up or down.
 */
package com.valravan.newcolorus.common.impl;

public interface ScrollStats {
    enum Direct{NONE, UP, DOWN}
}
