/*
 * Adds DialogFragments through a FragmentManager while skipping cases that would throw or show a
 * duplicate; showDialog finds the current BasicActivity and delegates to showDialogSafely.
 */
package com.valravan.newcolorus.info;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;

/**
 * DialogHelper.java
 * <p>
 * <b>Dialog 객체를 대신 화면에 표시해주는 역할을 합니다.</b>
 */
public class DialogHelper {

	public static void showDialogSafely(
			FragmentManager manager, DialogFragment dialog, String tag) {

		if (ObjectUtils.isNull(manager) || ObjectUtils.isNull(dialog)) return;

		try {
			if (manager.isDestroyed()) return;

			// A fragment already registered under the same tag stops a second copy of the dialog
			// from being added.
			if (!ObjectUtils.isNull(manager.findFragmentByTag(tag))) return;

			FragmentTransaction ft = manager.beginTransaction();
			ft.add(dialog, tag);
			// Allowing state loss keeps a commit made after the activity has saved its state from
			// throwing.
			ft.commitAllowingStateLoss();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(
			DialogFragment dialog, String tag) {

		BasicActivity activity = GlobalApplication.getCurrentBasicActivity();

		if (ObjectUtils.isNull(activity) || activity.isFinishing()) return;

		DialogHelper.showDialogSafely(
				activity.getSupportFragmentManager(), dialog, tag);
	}

}
