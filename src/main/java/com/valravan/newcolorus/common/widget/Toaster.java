/*
 * Shows at most one toast at a time. Calls are ignored until a delayed handler message clears the
 * busy flag 2000 ms after the last toast was shown.
 */
package com.valravan.newcolorus.common.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valravan.newcolorus.GlobalApplication;

public class Toaster
{
	private static Toast toast = null;
	private static boolean toastShowing = false;

	/**
	 * The Handler binds to the looper of the thread that first loads the class, so first use must
	 * be on a thread with a looper, such as the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				toast = null;
				toastShowing = false;
			}
		}
	};


	public static void showToast(String message)
	{
		showToastFor(message, 2000);
	}


	private static void showToastFor(String message, int delay)
	{
		// Only one toast at a time; the handler clears the flag after the delay
		if(!toastShowing)
		{
			toastShowing = true;
			toast = Toast.makeText(GlobalApplication.getInstance(), message, delay);
			toast.show();
			handler.sendEmptyMessageDelayed(0, delay);
		}
	}
}
