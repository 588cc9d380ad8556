package com.valravan.notice;

import android.content.Context;

import com.valravan.banner2.NoticeDialog;

public class NoticeLauncher {

	/**
	 * 제휴 서버의 공지(배너) 목록을 받아 NoticeDialog로 보여준다.
	 * 목록이 있을 때(STAT_CODE 1)만 다이얼로그가 뜬다.
	 * @param context
	 */
	public static void show(Context context) {
		// A null context shows nothing.
		if (context != null) {
			new NoticeDialog(context).loadBanners();
		}
	}
}
