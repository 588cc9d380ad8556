/*
 * Refreshes the notification sequence through NotiInfo.fetchSeq, then shows the purchased message
 * in a ChoiceDialog with no callback.
 */
package com.valravan.newcolorus.widget;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.info.NotiInfo;

public class PurchasedDialog extends ChoiceDialog {
    public static void showPurchasedMessage() {
        NotiInfo.fetchSeq();
        final String msg  = AndroidUtils.getString2(R.string.purchased_message);
        ChoiceDialog.showMessage(msg, false, null);
    }
}
