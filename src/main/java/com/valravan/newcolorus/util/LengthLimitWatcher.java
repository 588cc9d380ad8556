/*
 * Text watcher that passes each text change to a listener, but signals the limit instead of the
 * edit once the text reaches maxLength.
 */
package com.valravan.newcolorus.util;

import android.text.Editable;
import android.text.TextWatcher;

public class LengthLimitWatcher implements TextWatcher {
    private int maxLength;
    private TextEditListener listener;

    public interface TextEditListener {
        void onLimitReached();
        void onTextEdited(CharSequence s, int start, int before, int count);
    }

    public static class Builder {
        private int maxLength;
        private TextEditListener listener;

        public Builder(int maxLength, TextEditListener listener) {
            this.maxLength = maxLength;
            this.listener = listener;
        }

        public LengthLimitWatcher build() {
            return new LengthLimitWatcher(this);
        }
    }

    public LengthLimitWatcher(Builder builder) {
        this.maxLength = builder.maxLength;
        this.listener = builder.listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            // The check is >=, so with maxLength 10 a 9-character text reaches onTextEdited and a
            // 10-character text fires onLimitReached. The text itself is never shortened here, and
            // with no listener the change is ignored.
            if(s.length() >= maxLength) {
                listener.onLimitReached();
            } else {
                listener.onTextEdited(s, start, before, count);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
