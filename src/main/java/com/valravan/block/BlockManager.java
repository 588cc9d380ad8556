/*
 * Shows the blocked-account notice as a dialog that neither the back key nor an outside touch can
 * dismiss.
 */
package com.valravan.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valravan.sdk.Logger;

public class BlockManager {

	/**
	 * 이용 제한(STAT_CODE 2) 안내. 닫을 수 없고, 확인을 누르면 화면(Activity)을 종료한다.
	 * @param context
	 */
	public static void showBlock(final Context context) {
		Logger.log("ABlock showBlock");

		new AlertDialog.Builder(context)
				.setMessage("이용이 제한된 계정입니다.")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only an Activity can be finished; with any other context, pressing OK
						// just closes the dialog.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				})
				.show();
	}
}
