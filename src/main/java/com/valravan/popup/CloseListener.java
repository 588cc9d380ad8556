/*
 * Callback a popup uses to report that its close button was pressed.
 */
package com.valravan.popup;

import android.view.View;

public interface CloseListener {
	void onClose( View view );
}
