package com.valravan.newcolorus.common.impl;

/**
 * Yes/no answer of a message dialog. It is a BoolCallback, so it can be handed on to ChoiceDialog.
 */
public interface OnChangeListener extends BoolCallback {
}
