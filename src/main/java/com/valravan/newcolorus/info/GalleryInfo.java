package com.valravan.newcolorus.info;

/** 갤러리 관련 정보 */
public class GalleryInfo {
	/** 갤러리 타입 */
	public enum GalleryType {
		/**
		 * Values are not in ordinal order (DAILY is 0), so use getValue, not ordinal, when a
		 * numeric code is needed.
		 */
		BEST(1), // 베스트
		DAILY(0), // 일일
		FAVORITE(2); // 즐겨찾기

		int value;

		GalleryType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/** 갤러리 상세 타입 */
	public enum GalleryDetailType {
		NONE, // 없음
		ACTION, // 리스트 액션 타입
		PUBLISHED_ACTION; // 발행한 글 액션 타입
	}
}
