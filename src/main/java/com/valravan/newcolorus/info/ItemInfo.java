package com.valravan.newcolorus.info;

/** 아이템 관련 정보 */
public class ItemInfo {
    /** 상점 탭 그룹 */
    public static Shop_Tap_Items[] passItems = { Shop_Tap_Items.COLOR_PASS, Shop_Tap_Items.FILTER_PASS, Shop_Tap_Items.MENTAL_PASS };
    /**
     * Tab groups; ONE_TIME_PACKAGE belongs to none of them.
     */
    public static Shop_Tap_Items[] moneyItems = { Shop_Tap_Items.JEWEL, Shop_Tap_Items.GOLD };
    public static Shop_Tap_Items[] packageItems = { Shop_Tap_Items.NOMAL_PACKAGE, Shop_Tap_Items.CANVAS_PACKAGE, Shop_Tap_Items.JEWEL_PACKAGE, Shop_Tap_Items.CANVAS_COMPLETE_PACKAGE };

    /** 아이템 타입 */
    public enum ItemType {
    	// 캔버스 세트 패키지
    	CANVAS_SET(1),
    	// 쥬얼
    	MONEY(2),
    	// 팔레트
    	PALETTE(3),
        // 월 버킷 시작
        MONTHLY_CASH(5),
        // 컬러 패스
        COLOR_PASS(6),
    	// 컨테스트
    	CONTEST(993),
    	// 콘테스트 참여 기록
    	RE_PUBLISH(994),
    	// 캔버스
    	CANVAS(995),
    	// 패키지
    	PACKAGE(996),
    	// 멘탈 분석
    	MENTAL_ANALYTICS(997),
    	// 월페이퍼
    	WALLPAPER(998),
    	// 상점 구분 코드
    	SHOP(999),
    	// 일 버킷 시작
    	DAYIL_CASH(9999);
    	
    	/**
    	 * Codes are fixed numbers rather than ordinals, so new constants must keep existing codes.
    	 */
    	int value;

        ItemType(int value) {
    		this.value = value;
    	}

        public int getValue() {
    		return value;
    	}
    }

    public enum Shop_Tap_Items {
        // 젬
        JEWEL,
        // 5젬 패키지 (일반형)
        NOMAL_PACKAGE,
        // 5젬 패키지 (이벤트대비 일회성 상품)
        ONE_TIME_PACKAGE,
        //컬러 패스
        COLOR_PASS,
        // 캔버스 패키지
        CANVAS_PACKAGE,
        // 젬 패키지
        JEWEL_PACKAGE,
        // 골드
        GOLD,
        // 필터 패스
        FILTER_PASS,
        // 멘탈분석 패스
        MENTAL_PASS,
        CANVAS_COMPLETE_PACKAGE,
    }

}
