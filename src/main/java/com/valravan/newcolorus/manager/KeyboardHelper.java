/*
 * Shows and hides the soft keyboard for an EditText through the application's InputMethodManager.
 */
package com.valravan.newcolorus.manager;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class KeyboardHelper {
    private InputMethodManager inputManager;

    public KeyboardHelper() {
        // The manager stays null when no application instance is available, and both methods then
        // do nothing.
        if (!ObjectUtils.isNull(GlobalApplication.getInstance())) {
            inputManager = (InputMethodManager) GlobalApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
    }

    public void hideKeyboard(EditText editText) {
        if (ObjectUtils.isNull(inputManager) || ObjectUtils.isNull(editText)) return;
        // Hides the keyboard by the field's window token, with no flags.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard(final EditText editText) {
        // The show request runs on the view's queue 100 ms later, and the manager is checked at
        // that time rather than now.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ObjectUtils.isNull(inputManager) || ObjectUtils.isNull(editText)) return;
                inputManager.showSoftInput(editText, 0);
            }
        }, 100);
    }
}
