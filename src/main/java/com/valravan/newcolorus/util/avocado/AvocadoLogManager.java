/*
 * Sends statistics records through LogCollector, each tagged with a log type string: "1" account
 * status, "2" an entry with reason texts, "3" one currency's change, "4" an exchange between two
 * kinds, and "8" logout. A caller builds an AvocadoLogEntry snapshot before a balance change,
 * updates MyUser, then passes the snapshot so the record can compare old and new counts. Each
 * public logging method returns at once while the static disabled flag is set, and the short alias
 * methods only forward to the main ones. Each record carries the current activity and the user id
 * read from MyUser at call time.
 */
package com.valravan.newcolorus.util.avocado;

import com.valravan.log.LogCollector;
import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.user.MyUser;

// 통계로그 관리를 위한 Class
public class AvocadoLogManager {

	
	/**
	 * Reason for a balance change; its label is sent as the type label of type "3" records, and
	 * AVOCADO_RECLAIM also changes which changes are recorded.
	 */
	public enum AvocadoLogManagerInDeType { // 재화의 입출이 있는 경우 사용
		
		IN_APP("인앱 결제"),
	    PURCHASE("일반 구매"),
	    GIFT_HEART("하트 선물 받기"),
	    COUPON("쿠폰"),
	    ADMIN("푸시"),
	    CONTEST_REWARD("대회"),
	    MONTHLY("월정액"),
	    FACEBOOK_ACCOUNT_LINK("페이스북 연동"),
	    ACHIEVEMENT("업적"),
	    TODAY_CANVAS("오늘의 도안"),
	    QUEST("퀘스트"),
	    PUBLISH("내보내기"),
	    SEND_HEART("하트 선물 하기"),
	    LIBRARY_REWARD("라이브러리 완료"),
	    SNS_SHARE("SNS 공유"),
	    ATTENDANCE("출석"),
	    AD("광고"),
	    INVITE_FACEBOOK_FRIEND("페이스북 친구 초대"),
	    AVOCADO_GIFT("그린필드 선물 받기"),
	    AVOCADO_RECLAIM("그린필드 선물 회수"),
	    
	    NONE("없음");
	    
	    
	    private String label;

	    
	    private AvocadoLogManagerInDeType(String label) {
	      this.label = label;
	    }
	    
	    public String getLabel() {
	        return label;
	    }
	}
	
	/**
	 * Kinds of currency, pass or item. Any label can appear in exchange records, while
	 * logMoneyChange compares only the first six and records nothing for the rest.
	 */
	public enum AvocadoLogManagerMoneyType { // 재화의 입출이 있는 경우 사용
		
		// 재화의 종류
	    GOLD("골드"),
	    HEART("하트"),
	    JEWEL("보석"),
	    COLOR_PASS("컬러패스"),
	    FILTER_PASS("필터패스"),
	    MENTAL_PASS("심리분석패스"),
	    
	    HEART_INVEN("하트 보관함"),
	    HEART_FULL("하트 즉시 충전"),
	    CONTEST_PARTICIPATE("대회 참가"),
	    RE_PUBLISH("재발표"),
	    MENTAL("심리분석"),
	    PALETTE("팔레트"),
	    FILTER("필터"),
	    CANVAS_SET("캔버스 세트"),
	    WALLPAPER("배경화면"),
	    
	    NONE("없음");
	    
	    
	    private String label;

	    
	    private AvocadoLogManagerMoneyType(String label) {
	      this.label = label;
	    }
	    
	    public String getLabel() {
	        return label;
	    }	 
	}
	
	/**
	 * Checked first by each public logging method; while it is true, nothing is sent.
	 */
	private static boolean disabled;
	
	// 유저 상태 로그
	public static void logUserStatus() {
		
		if(disabled == true) {
			return;
		} 
		
		if(ObjectUtils.isNull(GlobalApplication.getCurrentActivity())) return;
		
        // Fields in order: user id, type "1", user type name, model|OS|app version,
        // gold|jewel|heart, the three pass counts, a fixed "1", trophies as G|S|C counts, user
        // type code and one more id; null strings become empty.
        LogCollector.collectLog(
        		GlobalApplication.getCurrentActivity(), // current activity object
        		
        		String.valueOf(MyUser.getInstance().getUserId()),
                "1", // log type
                
                MyUser.getInstance().getUserTypeName() != null ? MyUser.getInstance().getUserTypeName() :  "",
                
                DeviceInfo.getDeviceModel()+"|"+DeviceInfo.getOsVersion()+"|"+AndroidUtils.getVersionName(),
                
                MyUser.getInstance().getGold()+"|"+MyUser.getInstance().getJewel()+"|"+MyUser.getInstance().getHeart(),
                
                MyUser.getInstance().getColorPass()+"|"+MyUser.getInstance().getFilterPass()+"|"+MyUser.getInstance().getMentalPass(),
                
                "1",
                
                "G"+MyUser.getInstance().getTrophyGold()+"|S"+MyUser.getInstance().getTrophyEdgeCount()+"|C"+MyUser.getInstance().getTrophyCrownCount(), // trophy
                
                MyUser.getInstance().getUserTypeCode() != null ? MyUser.getInstance().getUserTypeCode() : "",
                
                MyUser.getInstance().getGoogleId() != null ? MyUser.getInstance().getGoogleId() : "");
	      
	}
		
	// 인디위디드 로그
	public static void logEntry(AvocadoLogEntry entry, int inOrDeId, String inReason, String deReason) {
		
		if(disabled == true) {
			return;
		} 
		
		if(ObjectUtils.isNull(GlobalApplication.getCurrentActivity())) return;
			
        // Sends the in/de code as text, empty strings for null reasons, and the gold and jewel
        // fields as formatDiff of the snapshot and the current values.
        LogCollector.collectLog(
        		GlobalApplication.getCurrentActivity(), // current activity object
        		
        		String.valueOf(MyUser.getInstance().getUserId()),
                "2", // log type
                
                String.valueOf(inOrDeId), // in and de type code
                
                inReason == null ? "" : inReason,
                
                deReason == null ? "" : deReason,
                
                formatDiff(entry.gold, MyUser.getInstance().getGold()), // gold
                
                formatDiff(entry.jewel, MyUser.getInstance().getJewel())); // jewel
	      
	}
	
	// 재화별 증감 로그
	public static void logInDeTypeChange(AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
        if(disabled == true) {
			return;
		} 
        
		// A null type records nothing; otherwise gold, heart and jewel are always compared, and
		// the three passes are compared too except for reclaims.
		if(ObjectUtils.isNull(inDeType)) return;
		
		logMoneyChange(AvocadoLogManagerMoneyType.GOLD, inDeType, entry);
		logMoneyChange(AvocadoLogManagerMoneyType.HEART, inDeType, entry);
		logMoneyChange(AvocadoLogManagerMoneyType.JEWEL, inDeType, entry);
		
		if(inDeType != AvocadoLogManagerInDeType.AVOCADO_RECLAIM) {
			
			logMoneyChange(AvocadoLogManagerMoneyType.COLOR_PASS, inDeType, entry);
			logMoneyChange(AvocadoLogManagerMoneyType.FILTER_PASS, inDeType, entry);
			logMoneyChange(AvocadoLogManagerMoneyType.MENTAL_PASS, inDeType, entry);
		}
		
	}
	
	// 돈 교환 로그
	public static void logMoneyPair(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
		if(disabled == true) {
			return;
		} 
        
		// Both amounts are sent as given; the snapshot only feeds the gold and jewel diff fields.
		logMoneyExchange(type, typeParam, to, toParam, entry);
		
	}
	
	public static void logLogout() {
		if(disabled == true) {
			return;
		} 
		
		if(ObjectUtils.isNull(GlobalApplication.getCurrentActivity())) return;
	
		 // The logout record holds only the user id and type "8".
		 LogCollector.collectLog(
	        		GlobalApplication.getCurrentActivity(), // current activity object
	        		
	        		String.valueOf(MyUser.getInstance().getUserId()),
	                "8"); // log type
		
	}
	
	// 호출부에서 쓰는 다른 이름들
	public static void flush() { // 유저 정보 갱신 후 상태 로그
		logUserStatus();
	}
	
	public static void clear() { // 탈퇴
		// Withdrawal is sent as the same type "8" record as logout.
		logLogout();
	}
	
	public static void addPurchaseLog(AvocadoLogEntry entry, int inOrDeId, String inReason, String deReason) {
		logEntry(entry, inOrDeId, inReason, deReason);
	}
	
	/**
	 * These aliases differ only in name, and each forwards unchanged to logInDeTypeChange.
	 */
	public static void addInDeLog(AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
		logInDeTypeChange(inDeType, entry);
	}
	
	public static void addLog(AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
		logInDeTypeChange(inDeType, entry);
	}
	
	public static void log(AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
		logInDeTypeChange(inDeType, entry);
	}
	
	public static void sendLog(AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
		logInDeTypeChange(inDeType, entry);
	}
	
	/**
	 * Each money alias forwards unchanged to logMoneyPair.
	 */
	public static void addMoneyLog(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
		logMoneyPair(type, typeParam, to, toParam, entry);
	}
	
	public static void logMoneyUsage(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
		logMoneyPair(type, typeParam, to, toParam, entry);
	}
	
	public static void logMoneyUse(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
		logMoneyPair(type, typeParam, to, toParam, entry);
	}
	
	public static void sendMoneyLog(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
		logMoneyPair(type, typeParam, to, toParam, entry);
	}
	
	//
	// in / de 기준 diff 설명(ex.1500,+,1800)
	// 값이 같은 경우 빈값으로 처리
	private static String formatDiff(int orgin, int now) {
		// A drop from 1800 to 1500 gives "1800,-,1500"; the first number is always the snapshot
		// value.
		if(now > orgin) {
			return (orgin + ",+," + now);
		} else if(now < orgin) {
			return (orgin + ",-," + now);
		} else {
			return "";
		}
		
	}
	
	// 각 재화의 입출이 있는 경우 해당 type 을 알려줌
	private static void logMoneyChange(AvocadoLogManagerMoneyType type, AvocadoLogManagerInDeType inDeType, AvocadoLogEntry entry) {
		
		int before;
		int after;
		// The old value comes from the snapshot and the new one from MyUser now; types without a
		// counter use 0 and 0, so they return at the equality check.
		switch (type) {
		case GOLD:
			before = entry.getGold();
			after = MyUser.getInstance().getGold();
			break;
		case HEART:
			before = entry.getHeart();
			after = MyUser.getInstance().getHeart();
			break;
		case JEWEL:
			before = entry.getJewel();
			after = MyUser.getInstance().getJewel();
			break;
		case COLOR_PASS:
			before = entry.getColorPass();
			after = MyUser.getInstance().getColorPass();
			break;
		case FILTER_PASS:
			before = entry.getFilterPass();
			after = MyUser.getInstance().getFilterPass();
			break;
		case MENTAL_PASS:
			before = entry.getMentalPass();
			after = MyUser.getInstance().getMentalPass();
			break;
		default:
			before = 0;
			after = 0;
			break;
		}
		
		
		if(after == before) { // 변경된 값이 없으면 안함
			return;
		}
		
        // Increases are recorded for every reason, but decreases only for AVOCADO_RECLAIM, so a
        // spend logged this way leaves no type "3" record.
        if(inDeType == AvocadoLogManagerInDeType.AVOCADO_RECLAIM || after > before) { // 회수이거나 증가한 경우
        
        LogCollector.collectLog(
        		GlobalApplication.getCurrentActivity(), // current activity object
        		
        		String.valueOf(MyUser.getInstance().getUserId()),
                "3", // log type
                
                inDeType.getLabel() != null ? inDeType.getLabel() : "", // type label
                
                type.getLabel() != null ? type.getLabel() : "", // resource label
                
                String.valueOf(after - before),
                
                formatDiff(entry.getGold(), MyUser.getInstance().getGold()), // gold
                
                formatDiff(entry.getJewel(), MyUser.getInstance().getJewel())); // jewel
        }
        
	}
	
	// 돈 교환의 양쪽 로그
	private static void logMoneyExchange(AvocadoLogManagerMoneyType type, int typeParam, AvocadoLogManagerMoneyType to, int toParam, AvocadoLogEntry entry) {
        
        // Type "4" record: the two labels, each followed by the caller's amount, then the gold and
        // jewel diffs against the snapshot.
        LogCollector.collectLog(
        		GlobalApplication.getCurrentActivity(), // current activity object
        		
        		String.valueOf(MyUser.getInstance().getUserId()),
                "4", // log type
                
                type.getLabel() != null ? type.getLabel() : "", // change_label_1
                
                String.valueOf(typeParam), // change_value_1
                
                to.getLabel() != null ? to.getLabel() : "", // change_label_2
                
                String.valueOf(toParam), // change_value_2
                
                formatDiff(entry.gold, MyUser.getInstance().getGold()), // gold
                
                formatDiff(entry.jewel, MyUser.getInstance().getJewel())); // jewel
        
	}
	
	// 로그용 상태 체크 Entry - Immutable
	public static class AvocadoLogEntry {
		
		/**
		 * Counts copied from MyUser when the entry is built; there are no setters, so they stay as
		 * taken.
		 */
		private int gold, heart, jewel, colorPass, mentalPass, filterPass;
		
		/**
		 * Build this before the change being logged; built afterwards, the old and new values
		 * match, so logMoneyChange sends nothing and the diffs come out empty.
		 */
		public AvocadoLogEntry() {
		    
		    heart = MyUser.getInstance().getHeart();
		    gold = MyUser.getInstance().getGold();
		    jewel = MyUser.getInstance().getJewel();
		    colorPass = MyUser.getInstance().getColorPass();
		    mentalPass = MyUser.getInstance().getMentalPass();
		    filterPass = MyUser.getInstance().getFilterPass();

        }
		
		public int getHeart() {
			return heart;
		}
		public int getGold() {
			return gold;
		}
		public int getJewel() {
			return jewel;
		}
		public int getColorPass() {
			return colorPass;
		}
		public int getMentalPass() {
			return mentalPass;
		}
		public int getFilterPass() {
			return filterPass;
		}
		
	}
}
