package com.valravan.newcolorus.info;

import android.content.res.TypedArray;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.Locale;

/** 업적 정보 */
public class AchievementInfo {
	/**
	 * Constant order matters: ordinal() indexes the achievement_name, achievement_content and
	 * achievement_icon arrays, so new types go at the end.
	 */
	public enum AchievementType {
		PUBLISH,						// 작품 발행
		DIAMOND,						// 다이아몬드 보유량
		TOTALSCORE,						// 총 점수
		BOAST,							// 팔로워 오름
		CONNECT,						// 연결 팔로워
		FAVORITE,						// 좋아요 획득
		CONTEST_JOIN,					// 컨테스트 참여
		CONTEST_VOTE,					// 컨테스트 투표
		FOLLOWING,						// 팔로잉
		FOLLOWER;						// 팔로워
	}

	/**
	 * 업적 이름 (다국어)
	 * @param target - 업적 Type
	 * @param value  - 카운트
	 * @return
	 */
	public static String getFormattedName(AchievementType target, int value) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return "";

		String[] strList = GlobalApplication.getInstance().getResources().getStringArray(R.array.achievement_name);
		// The array entry is a format string taking the count, e.g. value 10 fills its placeholder
		// with 10.
		return String.format(Locale.KOREA, strList[target.ordinal()], value);
	}

	/**
	 * 업적 내용
	 * @param target - 업적 Type
	 * @return
	 */
	public static String getContent(AchievementType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return "";

		return GlobalApplication.getInstance().getResources().getStringArray(R.array.achievement_content)[target.ordinal()];
	}

	/**
	 * 업적 아이콘 리소스 아이디
	 * @param target - 업적 Type
	 * @return
	 */
	public static int getIconResId(AchievementType target) {
		if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(target))
			return 0;

		// TypedArray is recycled right after reading one id; returns 0 when the entry has no
		// resource.
		TypedArray iconRes = GlobalApplication.getInstance().getResources().obtainTypedArray(R.array.achievement_icon);
		int res = iconRes.getResourceId(target.ordinal(), 0);
		iconRes.recycle();

		return res;
	}
}
