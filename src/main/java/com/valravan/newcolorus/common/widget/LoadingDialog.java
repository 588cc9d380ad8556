/*
 * Keeps at most one progress dialog on screen for the current activity. showLoading builds and
 * shows a new dialog only when none is showing, and otherwise returns the one already up.
 * hideLoading dismisses it. Detaching from the window clears the shared instance, so the next call
 * builds a fresh dialog.
 */
package com.valravan.newcolorus.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class LoadingDialog extends Dialog
{
	private static LoadingDialog instance = null;

	private LoadingDialog(Context context)
	{
		super(context, R.style.LoadProgress);
	}

	public static LoadingDialog showLoading()
	{
		return showLoading(false, null);
	}

	/**
	 * Returns null when there is no current BasicActivity or when showing fails. cancelable and
	 * callback are ignored if a dialog is already showing.
	 */
	public static LoadingDialog showLoading(boolean cancelable, DialogInterface.OnCancelListener callback)
	{
		try
		{
			Activity activity = GlobalApplication.getCurrentActivity();
			if(ObjectUtils.isNull(activity) || !(activity instanceof BasicActivity))
				return null;

			if(!activity.isFinishing())
			{
				if(ObjectUtils.isNull(instance) || !instance.isShowing())
				{
					instance = new LoadingDialog(activity);
					instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
					instance.setCancelable(cancelable);
					instance.setOnCancelListener(callback);

					View layout = LayoutInflater.from(activity).inflate(R.layout.load_progress, null);
					instance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					instance.show();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return null;
		}
		return instance;
	}

	@Override
	public void onDetachedFromWindow()
	{
		// Clearing here covers every way the dialog can go away, including a cancel by the user.
		instance = null;
		super.onDetachedFromWindow();
	}

	public static void hideLoading()
	{
		if(!ObjectUtils.isNull(instance))
			if(instance.isShowing())
				instance.dismiss();
	}
}
