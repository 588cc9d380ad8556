/*
 * Looks up private ScrollView members once, when the class loads, and stopFling uses them to abort
 * the view's scroller animation and finish its fling strict-mode span. Each lookup stores null in
 * its method field when it fails, and stopFling then skips that step. Exceptions raised while
 * invoking are swallowed, so the call never throws from reflection.
 */
package com.valravan.newcolorus.common.util;

import android.widget.AbsListView;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stops an ongoing <code>ScrollView</code> fling through reflection
 * on the framework's private fields.
 */
public class FlingStopper {
	private static Field flingRunnableField;
	private static Method endFlingMethod;
	private static Field scrollerField;
	private static Method abortAnimationMethod;
	private static Field flingStrictSpanField;
	private static Method finishMethod;

	static {
		try {
			flingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingRunnableField.setAccessible(true);

			endFlingMethod = flingRunnableField.getType().getDeclaredMethod("endFling");
			endFlingMethod.setAccessible(true);
		} catch(Exception ex) {
			endFlingMethod = null;
		}

		// Each lookup has its own try block, so a missing field disables only its own step in
		// stopFling.
		try {

			scrollerField = ScrollView.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
		 
			// getMethod finds only public methods, looked up on the declared type of the scroller
			// field.
			abortAnimationMethod = scrollerField.getType().getMethod("abortAnimation");
		} catch(Exception ex) {
			abortAnimationMethod = null;
		}

		try {

			flingStrictSpanField = ScrollView.class.getDeclaredField("mFlingStrictSpan");
			flingStrictSpanField.setAccessible(true);
		 
			finishMethod = flingStrictSpanField.getType().getMethod("finish");
		} catch(Exception ex) {
			finishMethod = null;
		}
	}

	public static void stopFling(ScrollView scrollView) {
		// A null method means the lookup failed on this platform.
		if(abortAnimationMethod != null) {
			try {
				// Reads this view's scroller instance from the field and aborts its animation on
				// it.
				abortAnimationMethod.invoke(scrollerField.get(scrollView));
		    } catch(Exception ex) { }
		}

		if(finishMethod != null) {
			try {
		        finishMethod.invoke(flingStrictSpanField.get(scrollView));
			} catch(Exception ex) { }
		}
	}
}
