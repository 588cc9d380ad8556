/*
 * Shows a non-cancelable alert with one confirm button and an error message on the current
 * activity. The static dialog field holds the single alert allowed at a time. While that alert is
 * showing on the same activity, further messages are dropped, not queued, and its dismiss listener
 * clears the field.
 */
package com.valravan.newcolorus.common.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.ServerError;

public class MessageDialog
{
	private static AlertDialog dialog;

	public static void showMessage(String message)
	{
		showMessage(message, null);
	}

	/**
	 * Plain text is wrapped in a ServerError so that both entry points share one implementation.
	 */
	public static void showMessage(String message, final DialogInterface.OnClickListener confirm)
	{
		showMessage(new ServerError(999, message), confirm);
	}

	public static void showMessage(ServerError error)
	{
		showMessage(error, null);
	}

	public static void showMessage(ServerError error, final DialogInterface.OnClickListener confirm)
	{
		try
		{
			Activity activity = GlobalApplication.getCurrentActivity();
			if(ObjectUtils.isNull(activity) || !(activity instanceof BasicActivity))
				return;

			if(!activity.isFinishing())
			{
				// A dialog left over from another (possibly destroyed) activity is let go
				if(dialog != null && dialog.getOwnerActivity() != activity)
				{
					try
					{
						dialog.dismiss();
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
					dialog = null;
				}

				// Only one message dialog is shown at a time
				if(ObjectUtils.isNull(dialog) || !dialog.isShowing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(error.getErrorMessage());
					// With a null listener the button still appears and just closes the dialog.
					builder.setPositiveButton(AndroidUtils.getString2(R.string.confirm), confirm);
					builder.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// The identity check keeps a late dismiss of an older dialog from
							// clearing the field that now points to a newer one.
							if(MessageDialog.dialog == dialog) MessageDialog.dialog = null;
						}
					});
					builder.setCancelable(false);
					dialog = builder.show();
					// Recording the owner lets the next call notice that the current activity has
					// changed.
					dialog.setOwnerActivity(activity);
				}
			}

		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
