/*
 * Static helpers that show a modal alert with one or two buttons on the current activity and
 * report the answer through a BoolCallback. Confirm reports true, and cancel or the back key
 * reports false. Every overload ends in the five-argument showDialog. That method does nothing if
 * there is no current activity, if it is not a BasicActivity, or if it is finishing.
 */
package com.valravan.newcolorus.common.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class ChoiceDialog
{
	public static void showMessage(String message)
	{
		showMessage(message, null);
	}

	/**
	 * A null cancel label means no negative button, so only confirm is offered.
	 */
	public static void showMessage(String message, final BoolCallback callback)
	{
		showDialog(message, null, AndroidUtils.getString2(R.string.confirm), callback);
	}

	public static void showMessage(String message, boolean force, final BoolCallback callback)
	{
		showDialog(message, null, AndroidUtils.getString2(R.string.confirm), force, callback);
	}

	public static void showConfirm(String message, final BoolCallback callback)
	{
		showDialog(message, AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.confirm), callback);
	}

	public static void showConfirm(String message, boolean force, final BoolCallback callback)
	{
		showDialog(message, AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.confirm), force, callback);
	}

	/**
	 * Defaults force to true.
	 */
	public static void showDialog(String message, String cancel, String confirm, final BoolCallback callback)
	{
		showDialog(message, cancel, confirm, true, callback);
	}

	public static void showDialog(String message, String cancel, String confirm, boolean force, final BoolCallback callback)
	{

		Activity activity = GlobalApplication.getCurrentActivity();
		if(ObjectUtils.isNull(activity) || !(activity instanceof BasicActivity))
			return;

		try
		{
			if(!activity.isFinishing())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);

				// A null label leaves that button out. The callback may also be null, and then a
				// click only closes the dialog.
				if(!ObjectUtils.isNull(cancel))
				{
					builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(!ObjectUtils.isNull(callback))
								callback.onChanged(false);
						}
					});
				}
				if(!ObjectUtils.isNull(confirm))
				{
					builder.setPositiveButton(confirm, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(!ObjectUtils.isNull(callback))
								callback.onChanged(true);
						}
					});
				}
				// The back key counts as a negative answer
				builder.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if(keyCode == KeyEvent.KEYCODE_BACK)
						{
							dialog.dismiss();
							if(!ObjectUtils.isNull(callback))
								callback.onChanged(false);
						}
						// Every key, not only back, is reported as handled, so no key event
						// reaches the dialog's default key handling.
						return true;
					}
				});
				// force goes straight to setCancelable: true makes the dialog cancelable, false
				// does not.
				builder.setCancelable(force);
				builder.show();
			}
		}
		catch(Throwable e)
		{
			// Any failure while building or showing is logged and swallowed, and the callback is
			// not called.
			e.printStackTrace();
		}
	}
}
