/*
 * Sends app-wide broadcasts telling receivers that data changed: action-only intents for
 * notifications, today's canvas, quests and the profile, and intents with extras for an updated
 * work and a like change. Each send does nothing while the application instance is null.
 */
package com.valravan.newcolorus.info;

import android.content.Intent;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.UserRank;

public class BroadcastSender {
	private static final String BROADCAST_NOTI = "BROADCAST_NOTI"; // 새 알림이 있습니다.
	private static final String BROADCAST_TODAY_CANVAS = "BROADCAST_TODAY_CANVAS"; // 오늘의 캠버스 업데이트 데이터 받았습니다.
	private static final String BROADCAST_QUEST = "BROADCAST_QUEST"; // 데일리 퀘스트 및, 업적에서 데이터가 업데이트 됩니다.

	private static final String BROADCAST_UPDATE_PROFILE = "BROADCAST_UPDATE_PROFILE"; // 프로필을 업데이트 시켜주세요.

	private static final String BROADCAST_UPDATE_WORK = "BROADCAST_UPDATE_WORK";// 갤러리, 내 그림 업데이트
	/**
	 * The only public action string, so it can be referenced outside this class.
	 */
	public static final String BROADCAST_LIKE = "BROADCAST_LIKE"; // 큰 좋아요 업데이트를 해주세요.

	public static void sendNotiBroadcast() {
		sendBroadcastAction(BROADCAST_NOTI);
	}

	public static void sendTodayCanvasBroadcast() {
		sendBroadcastAction(BROADCAST_TODAY_CANVAS);
	}

	public static void sendQuestBroadcast() {
		sendBroadcastAction(BROADCAST_QUEST);
	}

	public static void sendUpdateProfileBroadcast() {
		sendBroadcastAction(BROADCAST_UPDATE_PROFILE);
	}

	public static void sendUpdateWorkBroadcast(UserRank work) {
		if (ObjectUtils.isNull(GlobalApplication.getInstance())) return;

		Intent intent = new Intent(BROADCAST_UPDATE_WORK);

		// Receivers must read the work under the key "work"; putExtra accepting a UserRank means
		// UserRank is Serializable or Parcelable.
		intent.putExtra("work", work);

		GlobalApplication.getInstance().sendBroadcast(intent);
	}

	public static void sendLikeBroadcast(int file_seq, int like_cnt, boolean is_like) {
		if (ObjectUtils.isNull(GlobalApplication.getInstance())) return;

		Intent intent = new Intent(BROADCAST_LIKE);

		// Liking file 42 that now has 10 likes sends file_seq=42, like_cnt=10 and is_like=true
		// under these exact keys, which receivers must use.
		intent.putExtra("file_seq", file_seq);
		intent.putExtra("like_cnt", like_cnt);
		intent.putExtra("is_like", is_like);

		GlobalApplication.getInstance().sendBroadcast(intent);
	}


	private static void sendBroadcastAction(String action) {
		if (ObjectUtils.isNull(GlobalApplication.getInstance())) return;

		Intent intent = new Intent(action);
		GlobalApplication.getInstance().sendBroadcast(intent);
	}
}
