package com.valravan.newcolorus.info;

/** 코치마크 관련 정보 */
public class CoachMarkInfo {

	/** 코치마크 POINT Type | 원, 사각형, 둥근사각형 */
	public enum CoachMarkShape {
		CIRCLE,
		RECT,
		ROUND_RECT
	}

	/**
	 * Which side the pointing hand appears on; NONE draws no hand.
	 */
	public enum CoachMarkHand {
		NONE,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM;
	}

	/** 코치마크 Type | 기본 영역 포인트, 모션포인트 */
	public enum CoachMarkType {
		/**
		 * AREA highlights a region, MOTION a moving point.
		 */
		AREA,
		MOTION;
	}

}
