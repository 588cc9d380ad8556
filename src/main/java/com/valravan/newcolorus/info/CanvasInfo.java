package com.valravan.newcolorus.info;

/** 캔버스 관련 정보 */
public class CanvasInfo {
	/** 캔버스 종류 */
	public enum CanvasType {
		/**
		 * Canvas kinds; ordinals may be used elsewhere, so append rather than reorder.
		 */
		BASIC,
		TODAY,
		CONTEST;
	}
}
