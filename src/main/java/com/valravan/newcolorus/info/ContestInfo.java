package com.valravan.newcolorus.info;

import com.valravan.newcolorus.R;

/** 컨테스트 정보 */
public class ContestInfo {

	/** 컨테스트 타입 */
	public enum ContestType {
		PARTICIPATE, // 참여자
		RANKING, // 발표중
		WINNER, // 우승자
	}

	/** 컨테스트 진행상황 */
	public enum ContestStatus {
		END, // ~ 종료
		PROGRESS, // ~ 진행중
		VOTE, // ~ 투표중
		READY // ~ 카드팩
	}

	/** 컨테스트 작품 상태(컨테스트 참여자들이 쓰는 enum)*/
	public enum ContestJoinStatus {
		WAIT,
		JOIN,
		PUBLISHED;
	}

	/**
	 * 컨테스트 Winner 아이콘 리소스 아이디
	 * @param ranking - 랭킹 
	 * @return
	 */
	public static int getWinnerIconResId(int ranking) {
		int result = 0;
		// Only ranks 1 to 3 have a winner icon; any other rank yields 0.
		switch (ranking) {
		case 1:
			result = R.drawable.contest_result_winner_icon_01;
			break;
		case 2:
			result = R.drawable.contest_result_winner_icon_02;
			break;
		case 3:
			result = R.drawable.contest_result_winner_icon_03;
			break;
		default:
			break;
		}

		return result;
	}
}
