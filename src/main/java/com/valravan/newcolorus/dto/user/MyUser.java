package com.valravan.newcolorus.dto.user;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.info.TimerInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUser extends User {

	public static class DailyReward {
		/** 접속보상 남은 일자 */     private int daysLeft;
		/** 금일 접속보상 */    private boolean todayGetYn;
		/** 다이아몬드 값 */      private int jewel;
		/** 하트 값 */       private int heart;
		public DailyReward() {}
		public DailyReward(JSONObject jsonObject) throws JSONException {
			if ( ! jsonObject.isNull("day_left")) this.daysLeft = jsonObject.getInt("day_left");
			if ( ! jsonObject.isNull("today_get_yn")) this.todayGetYn = (1 == jsonObject.getInt("today_get_yn"));
			if ( ! jsonObject.isNull("jewel")) this.jewel = jsonObject.getInt("jewel");
			if ( ! jsonObject.isNull("heart")) this.heart = jsonObject.getInt("heart");
		}
		/** 접속보상 남은 일자 */     public int getDaysLeft() { return this.daysLeft; }
		/** 접속보상 남은 일자 */     public void setDaysLeft(int daysLeft) { this.daysLeft = daysLeft; }
		/** 금일 접속보상 */    public boolean isTodayGetYn() { return this.todayGetYn; }
		/** 금일 접속보상 */    public void setTodayGetYn(boolean todayGetYn) { this.todayGetYn = todayGetYn; }
		/** 다이아몬드 값 */      public void setJewel(int jewel) { this.jewel = jewel; }
		/** 하트 값 */       public void setHeart(int heart) { this.heart = heart; }
		/** 지급 주기 */       private int cycle;
		/** 지급 주기 */       public void setCycle(int cycle) { this.cycle = cycle; }
	}

	/** 로그인 타입 UserType (-1:none, 0:guest, 1:facebook, 2:google) */     private UserType userType;
	public static enum UserType {
		/**NONE : -1*/		    NONE (-1),
		/**GUEST : 0 */	    GUEST (0),
		/**FACEBOOK : 1 */	    FACEBOOK (1),
		/**GOOGLE : 2 */	    GOOGLE (2);

		private int code;

		UserType (int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}

	/** 스테이지별 목표 카운트 */
	public static final int[] rewardDays = { 3, 10, 20 };

	/** 데일리 리워드 객체 */                private DailyReward dailyReward;

	/********** 보유아이템, 설정 상태 **********/

	/** 완료 상태 */                 private boolean complete;

	/** 보유 보석 수 */                                        private int myJewelCount;

	/** 보유 하트 수 */                                        private int myHeartCount;

	/** 보유 골드 수 */                                        private int myGoldCount;

	/** SNS 공유 횟수 */                            private int snsShareCount;

	/** AutoSave 기능 유무 */                             private boolean autoSave;

	/********** 게임정보 상태 **********/

	/** 자랑하기 횟수 */                 private int boastCount;

	/** 그림 업로드 횟수 */                                     private int uploadCount;

	/********** 무료 하트 상태 & 구매 상태 **********/

	/** 무료하트 충전 날짜 */                              private String myHeartDate;

	/** 로그인 토큰 */                              private String loginToken;

	/********** 알람 상태**********/

	/** '좋아요' 알람 상태 */                 private boolean likeAlarm;

	/** '공지사항' 알람 상태 */                 private boolean noticeAlarm;

	/** '팔로' 알람 상태 */                    private boolean followAlarm;

	/********** 구매 상태 **********/

	/** 구매한 무료소재 구매날짜 */                 private String colorFreeBuyDate;

	/** 구매한 무료소재 유효날짜 */                 private String colorFreeExpiredDate;

	/** 첫구매 */                        private boolean startPackPurchased;

	/** 초대 수 */                          private int inviteCount;

	/** 친구 초대수 */                          private int diamondSeedCount;

	/** 그림 게시 수 */              private int rewardCount;

	/** 리뷰 팝업 수 */                           private int stage;

	/** 정신분석 무료 구매 횟수 */
	private int mentalAnalyticsFreeCount;

	/** 게임ID */
	private String gameId;

	/*****트로피 상태 *****/

	/** 왕관 */  private int trophyCrownCount;

	/** 은별 */  private int trophyEdgeCount;

	/** 금별 */  private int trophyStarCount;

	/** 투표 누적 수 */
	private int voteTotalCount;

	/*****하트 정보 *****/

	/** 하트 레벨 */       private int heartLevel;
	/** 하트 max 수 */     private int heartMaxCount;

	/**********************************************************************************************/
	/** 완료 상태 */    public boolean isComplete() { return this.complete; }

	/** 보유 보석 수 */         public int getMyJewelCount() { return this.myJewelCount; }

	/** 보유 하트 수 */         public int getMyHeartCount() { return this.myHeartCount; }

	/** 보유 골드 수 */         public int getMyGoldCount() { return this.myGoldCount; }

	/** SNS 공유 횟수 */   public int getSnsShareCount() { return this.snsShareCount; }

	/** AutoSave 기능 유무 */    public boolean isAutoSave() { return this.autoSave; }

	/** '좋아요' 알람 상태 */          public boolean isLikeAlarm() { return this.likeAlarm; }

	/** '공지사항' 알람 상태 */          public boolean isNoticeAlarm() {return this.noticeAlarm; }

	/** '팔로' 알람 상태 */             public boolean isFollowAlarm() { return this.followAlarm; }

	/** 구매한 무료소재 유효날짜 */          public String getColorFreeExpiredDate() { return this.colorFreeExpiredDate; }

	/** 첫구매 */                 public boolean isStartPackPurchased() { return this.startPackPurchased; }

	/** 친구 초대수 */                   public int getDiamondSeedCount() { return this.diamondSeedCount; }

	/** 정신분석 무료 구매 횟수 */         public int getMentalAnalyticsFreeCount() { return this.mentalAnalyticsFreeCount; }

	/** 게임ID */                 public String getGameId() { return this.gameId; }

	/** 로그인 토큰 */                 public String getLoginToken() { return this.loginToken; }

	/** 투표 누적 수 */                 public int getVoteTotalCount() { return this.voteTotalCount; }

	/** 패턴소재 만료 날짜 */                 public String getPatternColorFreeExpiredDate() { return this.patternColorFreeExpiredDate; }

	/** 일반소재 만료 날짜 */                 public String getNormalColorFreeExpiredDate() { return this.normalColorFreeExpiredDate; }

	/** 왕관 트로피 */                   public int getTrophyCrownCount() { return this.trophyCrownCount; }

	/** 은별 트로피 */                   public int getTrophyEdgeCount() { return this.trophyEdgeCount; }

	/** 하트 레벨 */                     public int getHeartLevel() { return this.heartLevel; }

	/** 하트 최대치 */                   public int getHeartMaxCount() { return this.heartMaxCount; }

	/** 메모리에만 보관되는 값 */                  public int getFirstTempProgress() { return this.firstTempProgress; }

	/** 메모리에만 보관되는 값 */                  public int getSecondTempProgress() { return this.secondTempProgress; }

	/** 메모리에만 보관되는 값 */                               public int getThirdTempProgress() { return this.thirdTempProgress; }

	/** 메모리에만 보관되는 값 */                                          public int getFourthTempProgress() { return this.fourthTempProgress; }

	/** 튜토리얼 플래그 */                    public boolean isTutorialFlag() { return this.tutorialFlag; }

	/** 일일 접속 보상 */                  public DailyReward getDailyReward() { return dailyReward; }

	public UserType getUserType() { return this.userType; }

	/** 계정 ID */		public String getGoogleId() { return this.googleId; }

	/** 초대수 set */				public void setDiamondSeedCount(int cnt) { this.diamondSeedCount = cnt; AppPreferences.setFriendInviteCount(cnt); }

	/** 자랑하기 횟수 set */				public void setBoastCount(int cnt) { this.boastCount = cnt; AppPreferences.setBoastCount(cnt); }

	/** 보유 보석 수 set */
	public void setMyJewelCount(int cnt) { this.myJewelCount = cnt; AppPreferences.setMyJewelCount(cnt); }

	/** 하트 충전 & 사용할 때 set */
	public void setMyHeartCount(int cnt) { this.myHeartCount = cnt; AppPreferences.setMyHeartCount(cnt); }

	/** 보유 골드 수 set */
	public void setMyGoldCount(int cnt) { this.myGoldCount = cnt; AppPreferences.setMyGoldCount(cnt); }

	/** SNS 공유 횟수 set */
	public void setSnsShareCount(int count) { this.snsShareCount = count; AppPreferences.setSnsShareCount(count); }

	/** 그림 업로드 횟수 set */
	public void setUploadCount(int count) { this.uploadCount = count; AppPreferences.setUploadCount(count); }

	/** 무료하트 충전 날짜 set (null 이면 무시) */
	public void setMyHeartDate(String myHeartDate) {
		// A null date is ignored rather than cleared, so this setter cannot reset the charge date.
		if (!ObjectUtils.isNull(myHeartDate)) {
			this.myHeartDate = myHeartDate;
			AppPreferences.setMyHeartDate(myHeartDate);
		}
	}

	/** '좋아요' 알람 상태 */
	public void setLikeAlarm(boolean check) { this.likeAlarm = check; AppPreferences.setLikeAlarm(check); }

	/** '공지사항' 알람 상태 */        public void setNoticeAlarm(boolean check) { this.noticeAlarm = check; AppPreferences.setNoticeAlarm(check); }

	/** '팔로' 알람 상태 */            public void setFollowAlarm(boolean check) { this.followAlarm = check; AppPreferences.setFollowAlarm(check); }

	/** 완료 상태 */        public void setComplete(boolean complete){ this.complete = complete; AppPreferences.setComplete(complete);}

	/** 구매한 무료소재 구매날짜 */
	public void setColorFreeBuyDate(String date) { this.colorFreeBuyDate = date; AppPreferences.setColorFreeBuyDate(date); }

	/** 구매한 무료소재 유효날짜 */               public void setColorFreeExpiredDate(String date) { this.colorFreeExpiredDate = date; AppPreferences.setColorFreeExpiredDate(date); }

	/** 첫구매 */              public void setStartPackPurchased(boolean check) { this.startPackPurchased = check; AppPreferences.setStartPackPurchased(check); }

	/** AutoSave 기능 유무 */         public void setAutoSave(boolean check) { this.autoSave = check; AppPreferences.setAutoSave(check);}

	/** 그림 게시 수 */                          public void setRewardCount(int count) { this.rewardCount = count; AppPreferences.setPublishCount(count); }

	/** 스테이지 set */       public void setStage(int stage) { this.stage = stage; AppPreferences.setReviewViewCount(stage); }

	/** 정신분석 무료 구매 횟수 */   public void setMentalAnalyticsFreeCount(int count) { this.mentalAnalyticsFreeCount = count; AppPreferences.setMentalAnalyticsFreeCount(count); }

	/** 게임ID */                   public void setGameId(String gameId) { this.gameId = gameId; AppPreferences.setGameId(gameId); }

	/** 왕관 트로피 */                   public void setTrophyCrownCount(int count) { this.trophyCrownCount = count; AppPreferences.setTrophyCrownCount(count); }

	/** 은별 트로피 */                   public void setTrophyEdgeCount(int count) { this.trophyEdgeCount = count; AppPreferences.setTrophyEdgeCount(count); }

	/** 금별 트로피 */                         public void setTrophyStarCount(int count) { this.trophyStarCount = count; AppPreferences.setTrophyStarCount(count); }

	/** 투표 누적 */                            public void setVoteTotalCount(int count) { this.voteTotalCount = count; AppPreferences.setVoteTotalCount(count); }

	/** 하트 레벨 */                   public void setHeartLevel(int heartLevel) { this.heartLevel = heartLevel; AppPreferences.setHeartLevel(heartLevel); }

	/** 하트 최대치 */                 public void setHeartMaxCount(int heartMaxCount) { this.heartMaxCount = heartMaxCount; AppPreferences.setHeartMaxCount(heartMaxCount); }

	/** 메모리에만 보관되는 값 */                      public void setFirstTempProgress(int n) { this.firstTempProgress = n; }

	/** 메모리에만 보관되는 값 */                      public void setSecondTempProgress(int n) { this.secondTempProgress = n; }

	/** 메모리에만 보관되는 값 */                      public void setThirdTempProgress(int n) { this.thirdTempProgress = n; }

	/** 메모리에만 보관되는 값 */                      public void setFourthTempProgress(int n) { this.fourthTempProgress = n; }

	/** 튜토리얼 플래그 */                       public void setTutorialFlag(boolean tutorialFlag) { this.tutorialFlag = tutorialFlag; }

	/** 일일 접속 보상 */                      public void setDailyReward(DailyReward dailyReward) { this.dailyReward = dailyReward; }

	/** 구매소재 구매날짜 설정 */               public void setNormalColorFreeBuyDate(String date) { this.normalColorFreeBuyDate = date; AppPreferences.setNormalColorFreeBuyDate(date); }

	/** 구매소재 만료날짜 설정 */               public void setNormalColorFreeExpiredDate(String date) { this.normalColorFreeExpiredDate = date; AppPreferences.setNormalColorFreeExpiredDate(date); }

	/** 패턴소재 구매날짜 설정 */               public void setPatternColorFreeBuyDate(String date) { this.patternColorFreeBuyDate = date; AppPreferences.setPatternColorFreeBuyDate(date); }

	/** 패턴소재 만료날짜 설정 */               public void setPatternColorFreeExpiredDate(String date) { this.patternColorFreeExpiredDate = date; AppPreferences.setPatternColorFreeExpiredDate(date); }

	/** 스테이지 카운트 set */
	public void setRewardStage(int stage) { this.rewardStage = stage; }

	/** 일반소재 구매날짜 */
	private String normalColorFreeBuyDate;

	/** 일반소재 만료날짜 */
	private String normalColorFreeExpiredDate;

	/** 패턴소재 구매날짜 */
	private String patternColorFreeBuyDate;

	/** 패턴소재 만료날짜 */
	private String patternColorFreeExpiredDate;

	/**
	 * Reads from the singleton rather than this; appending "" turns a null id into the text
	 * "null".
	 */
	public String getGameIdText() { return MyUser.getInstance().getGameId() + ""; }

	/**
	 * Any type other than FACEBOOK or GOOGLE, including null, maps to "U".
	 */
	public String getUserTypeCode() {
		String uuid = "U";
		if(this.userType == UserType.FACEBOOK) uuid = "F";
		else if(this.userType == UserType.GOOGLE) uuid = "G";
		return uuid;
	}

	/**
	 * Lazy holder: the instance is created on the first getInstance call, with class loading
	 * making that thread-safe.
	 */
	private static class Holder {
		/** MyUser */ private static final MyUser instance = new MyUser();
	}

	public static MyUser getInstance() {
		return Holder.instance;
	}

	/**
	 * Construction restores the saved user at once, so the first getInstance reads the database
	 * and preferences.
	 */
	private MyUser() {
		loadFromCache();
	}
	
	/**
	 * 초기설정으로 셋팅
	 */
	public void reset() {
		// The inherited setters here are called on this object, so the overridden privacy and
		// trophy setters below also write preferences.
		this.setUserSeq(0);
		this.setUserId(0);
		this.setNickname(null);
		this.setProfilePath(null);
		this.setProfileThumb(null);
		this.setLikeSum(0);
		this.setBestSum(0);
		this.setPntSum(0);
		this.setPrivateProfile(false);
		this.setCrown(0);
		this.setEdge(0);
		this.setStar(0);
		this.setUserIntro(null);
		this.setProfileBgPath(null);
		this.setGoldMedal(0);
		this.setSilverMedal(0);
		this.setBronzeMedal(0);
		this.setFollowerCount(0);
		this.setFollowingCount(0);
		this.setTargetFollowStatus(false);
		this.setFollowStatus(false);
		this.setDeviceKind(null);
		this.setAppVersion(null);
		
		myHeartCount = 0;
		myGoldCount = 0;
		myJewelCount = 0;
		myHeartDate = null;
		snsShareCount = 0;
		boastCount = 0;
		uploadCount = 0;
		likeAlarm = false;
		noticeAlarm = false;
		followAlarm = false;
		complete = false;
		colorFreeBuyDate = null;
		colorFreeExpiredDate = null;
		startPackPurchased = false;
		inviteCount = 0;
		autoSave = false;
		rewardCount = 0;
		stage = 0;
		mentalAnalyticsFreeCount = 0;
		loginToken = null;
		gameId = null;
		trophyCrownCount = 0;
		trophyEdgeCount = 0;
		trophyStarCount = 0;
		voteTotalCount = 0;
		diamondSeedCount = 0;
		heartLevel = 0;
		heartMaxCount = 0;
		firstTempProgress = 0;
		secondTempProgress = 0;
		thirdTempProgress = 0;
		fourthTempProgress = 0;
		rewardStage = 0;
		tutorialFlag = false;
		dailyReward = null;
		userType = null;
		googleId = null;
		normalColorFreeBuyDate = null;
		normalColorFreeExpiredDate = null;
		patternColorFreeBuyDate = null;
		patternColorFreeExpiredDate = null;
	}

	/**
	 * Each override also saves the value to preferences so loadFromCache can restore it.
	 */
	@Override
	public void setPrivateProfile(boolean value) {
		super.setPrivateProfile(value);
		AppPreferences.setPrivateProfile(value);
	}

	@Override
	public void setCrown(int crown) {
		super.setCrown(crown);
		AppPreferences.setTrophyCrown(crown);
	}

	@Override
	public void setEdge(int edge) {
		super.setEdge(edge);
		AppPreferences.setTrophyEdge(edge);
	}

	@Override
	public void setStar(int star) {
		super.setStar(star);
		AppPreferences.setTrophyStar(star);
	}

	/**
	 * Profile fields come from the database row for the saved user seq, the rest from preferences;
	 * with no cached row the object is left as is.
	 */
	public void loadFromCache() {
		try {
			final int _userSeq = AppPreferences.getUserSeq();			// 저장된 UserSeq 로 캐시된 유저를 찾는다
			final User _cache = GameDatabase.getInstance().getUser(_userSeq);
			// Returning here keeps all preference-backed fields at their defaults even if
			// preferences hold values.
			if (ObjectUtils.isNull(_cache)) return;
			// 유저 기본 정보는 캐시된 정보를 사용
			this.setUserSeq(_cache.getUserSeq());
			this.setUserId(_cache.getUserId());
			this.setNickname(_cache.getNickname());
			this.setProfilePath(_cache.getProfilePath());
			this.setProfileThumb(_cache.getProfileThumb());
			this.setPntSum(_cache.getPntSum());
			this.setUserIntro(_cache.getUserIntro());
			this.setProfileBgPath(_cache.getProfileBgPath());
			// The setters here and below write the same value back to preferences, which is
			// harmless but is a write during load.
			this.setPrivateProfile(AppPreferences.isPrivateProfile());
			// 유저 설정 정보는 AppPreferences 에서 채운다
			this.myJewelCount = AppPreferences.getMyJewelCount();
			this.myHeartCount = AppPreferences.getMyHeartCount();
			this.myGoldCount = AppPreferences.getMyGoldCount();
			this.snsShareCount = AppPreferences.getSnsShareCount();
			this.diamondSeedCount = AppPreferences.getFriendInviteCount();
			this.uploadCount = AppPreferences.getUploadCount();
			this.boastCount = AppPreferences.getBoastCount();
			this.myHeartDate = AppPreferences.getMyHeartDate();
			this.likeAlarm = AppPreferences.isLikeAlarm();
			this.noticeAlarm = AppPreferences.isNoticeAlarm();
			this.followAlarm = AppPreferences.isFollowAlarm();
			this.complete = AppPreferences.isComplete();
			this.colorFreeBuyDate = AppPreferences.getColorFreeBuyDate();
			this.colorFreeExpiredDate = AppPreferences.getColorFreeExpiredDate();
			this.startPackPurchased = AppPreferences.isStartPackPurchased();
			this.inviteCount = AppPreferences.getInviteCount();
			this.autoSave = AppPreferences.isAutoSave();

			this.rewardCount = AppPreferences.getPublishCount();
			// stage is persisted under the review-view-count key, matching setStage.
			this.stage = AppPreferences.getReviewViewCount();

			this.mentalAnalyticsFreeCount = AppPreferences.getMentalAnalyticsFreeCount();

			this.loginToken = AppPreferences.getLoginToken();

			this.gameId = AppPreferences.getGameId();

			this.trophyCrownCount = AppPreferences.getTrophyCrownCount();
			this.trophyEdgeCount = AppPreferences.getTrophyEdgeCount();
			this.trophyStarCount = AppPreferences.getTrophyStarCount();
			this.setCrown(AppPreferences.getTrophyCrown());
			this.setEdge(AppPreferences.getTrophyEdge());
			this.setStar(AppPreferences.getTrophyStar());
			this.voteTotalCount = AppPreferences.getVoteTotalCount();

			this.heartMaxCount = AppPreferences.getHeartMaxCount();
			this.heartLevel = AppPreferences.getHeartLevel();

			this.userType = AppPreferences.getUserType();
			this.googleId = AppPreferences.getGoogleId();
			this.normalColorFreeBuyDate = AppPreferences.getNormalColorFreeBuyDate();
			this.normalColorFreeExpiredDate = AppPreferences.getNormalColorFreeExpiredDate();
			this.patternColorFreeBuyDate = AppPreferences.getPatternColorFreeBuyDate();
			this.patternColorFreeExpiredDate = AppPreferences.getPatternColorFreeExpiredDate();
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}

	/** 메모리에만 보관되는 값 */
	private int firstTempProgress;
	private int secondTempProgress;
	private int thirdTempProgress;
	private int fourthTempProgress;

	private int rewardStage;

	private boolean tutorialFlag;

	/** 계정 ID */
	private String googleId;

	//***** 잔여 시간 *****//
	/**
	 * 잔여 시간
	 * @return 잔여시간 String 포맷('mm:ss')
	 */
	public String getRemainingTimeText()
	{
		// With no stored charge date there is nothing to count down, so the text is empty.
		if(ObjectUtils.isNull(myHeartDate)) return "";

		try {
			String currentTime = TimerInfo.getElapsedTime();

			// The next heart is due 600 seconds (10 minutes) after the stored charge date.
			String startTime = DateInfo.shiftDate(myHeartDate, 600L, DateInfo.TimeType.SEC);

			// 현재 시간이 끝나는 시간을 지났으면
			if (DateInfo.isAfter(currentTime, startTime)) {
				// 충전 경과 시간
				long elapsedTime = DateInfo.timeDifference(myHeartDate, currentTime, DateInfo.TimeType.SEC);

				// 충전할 하트 개수 (10분마다 1개)
				int recoveredHeartCount = (int) (Math.max(0L, elapsedTime) / 600L);

				// 충전이 가능한지 아닌지
				boolean isMaxCharge = myHeartCount >= getHeartMaxCount();

				// 충전이 풀 상태가 아니면, 하트를 충전한다.
				if (!isMaxCharge) setMyHeartCount(Math.min(myHeartCount + recoveredHeartCount, getHeartMaxCount()));

				// 충전된 하트만큼의 시간(초)
				elapsedTime = recoveredHeartCount * 600;

				// 하트 충전 날짜를 업데이트 한다.
				setMyHeartDate(DateInfo.shiftDate(myHeartDate, elapsedTime, DateInfo.TimeType.SEC));

				// 다음 충전 기준 시간
				startTime = DateInfo.shiftDate(myHeartDate, 600L, DateInfo.TimeType.SEC);
			}

			// Index 0 is seconds and index 1 is minutes, which is why the format below reverses
			// them.
			long[] _remainedTimes = DateInfo.splitDuration(currentTime, startTime, DateInfo.TimeType.MIN);

			long sec = _remainedTimes[0];
			long min = _remainedTimes[1];

			return String.format(Locale.KOREA,"%02d:%02d", min, sec);
		} catch (Throwable ignore) {
			ignore.printStackTrace();
			return "";
		}
	}

	/** 하트가 최대치인지 */
	public boolean isHeartFull() { return this.myHeartCount >= getHeartMaxCount(); }

	/** SNS 공유 횟수가 기준에 도달했는지 */
	public boolean hasEnoughPoints() { return this.snsShareCount >= SystemInfo.snsShareCnt;}

	/** 남은 횟수 */
	public int getRemainingDaysToGoal() { return Math.max(SystemInfo.snsShareCnt - snsShareCount, 0); }

	/** 무료소재 유효기간이 남아있는지 확인, 만료되었으면 날짜를 지운다 */
	public boolean isColorFreeValid()
	{
		boolean remained = false;

		if(ObjectUtils.isNull(colorFreeExpiredDate)) return remained;

		try {
			// Valid only while the expiry lies after the current time; on failure it stays false
			// and the dates are kept.
			remained = DateInfo.isAfter(colorFreeExpiredDate, TimerInfo.getElapsedTime());

			// 만료 데이터를 삭제한다.
			if(!remained) {
				// Expired dates are cleared in memory and in preferences, so the next call returns
				// false at once through the null check.
				setColorFreeBuyDate(null);
				setColorFreeExpiredDate(null);
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

		return remained;
	}

	/** 무료소재 남은 시간(시) */
	public int getColorFreeRemainingHours() {
		// Calling the validity check first may clear expired dates, so an expired item yields 0,
		// never a negative count.
		if (isColorFreeValid()) {
			long hours;
			try {
				// The difference is cast to int, so any partial hour is whatever
				// DateInfo.timeDifference returns for it.
				hours = DateInfo.timeDifference(TimerInfo.getElapsedTime(), colorFreeExpiredDate, DateInfo.TimeType.HOU);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
				return 0;
			}
			return (int) hours;
		}
		return 0;
	}

	/** 현재 스테이지의 카운트를 증가시킴 */
	public void increaseStage()
	{
		// 마지막 스테이지를 초과했는지 확인
		int lastStage = rewardDays.length;
		// stage indexes rewardDays, so once it reaches rewardDays.length (3) there are no more
		// targets and nothing is counted.
		if (stage < lastStage)
		{
			// 최대 스테이지 크기까지만 증가시키기 위해서
			int maxCount = rewardDays[stage];
			// rewardCount never exceeds the current stage target, e.g. at stage 1 it stops at 10.
			setRewardCount(Math.min(rewardCount + 1, maxCount));
		}
	}

	/** 스테이지 도달 했는지 안했는지 */
	public boolean isStageReached() {
		// 마지막 스테이지를 초과했는지 확인
		int lastStage = rewardDays.length;
		if (stage < lastStage)
		{
			// 스테이지 최대 도달 횟수
			int targetCount = rewardDays[stage];	// 목표 카운트

			// 현재 스테이지의 카운트가 목표 카운트에 도달 했는지 여부 체크
			return rewardCount == targetCount && !AppPreferences.isReview();
		}
		return false;
	}

	/** 다음 스테이지로 진행 */
	public void advanceStage()
	{
		// 마지막 스테이지를 초과했는지 확인
		int lastStage = rewardDays.length;

		// 스테이지 최대 증가치 도달하지 않았을 경우 Stage 증가 시킴
		setStage(Math.min(stage + 1, lastStage));
	}

	/** 리뷰 종료 */
	public void markTutorialDone()
	{
		// 리뷰를 했다는 flag로 셋팅
		AppPreferences.setReview(true);
	}

	/** 캔버스 완성 패키지 구매 여부 */
	public boolean hasCompletePackage() {
		for (PackageProduct product : ShopCatalog.allProducts) {
			// Compares the product type to the ordinal of the enum, so reordering Shop_Tap_Items
			// changes which products match.
			if (product.getProductType() == ItemInfo.Shop_Tap_Items.CANVAS_COMPLETE_PACKAGE.ordinal() && product.isHaveYn()) {
				return true;
			}
		}
		return false;
	}

	/** 일반소재 유효기간이 남아있는지 확인, 만료되었으면 날짜를 지운다 */
	public boolean isNormalColorFreeValid()
	{
		// Same rule as isColorFreeValid for the normal item: true only while the expiry is in the
		// future, and expired dates are cleared.
		boolean remained = false;

		// 만료 시간이 셋팅 안되어 있을경우 셋팅안된 로직으로 간주 한다.
		if(ObjectUtils.isNull(normalColorFreeExpiredDate)) return remained;

		try {
			// 사용일 경과하지 않는다면 잔존해 있는 것으로 간주.
			remained = DateInfo.isAfter(normalColorFreeExpiredDate, TimerInfo.getElapsedTime());

			// 만료 데이터를 삭제한다.
			if(!remained) {
				setNormalColorFreeBuyDate(null);
				setNormalColorFreeExpiredDate(null);
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

		return remained;
	}

	/** 일반소재 남은 시간(시) */
	public int getNormalColorFreeRemainingHours() {
		// Same as getColorFreeRemainingHours, for the normal item.
		if (isNormalColorFreeValid()) {
			long hours;
			try {
				hours = DateInfo.timeDifference(TimerInfo.getElapsedTime(), normalColorFreeExpiredDate, DateInfo.TimeType.HOU);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
				return 0;
			}
			return (int) hours;
		}
		return 0;
	}

	/** 패턴소재 유효기간이 남아있는지 확인, 만료되었으면 날짜를 지운다 */
	public boolean isPatternColorFreeValid()
	{
		// Same rule as isColorFreeValid for the pattern item.
		boolean remained = false;

		// 만료 시간이 셋팅 안되어 있을경우 셋팅안된 로직으로 간주 한다.
		if(ObjectUtils.isNull(patternColorFreeExpiredDate)) return remained;

		try {
			// 사용일 경과하지 않는다면 잔존해 있는 것으로 간주.
			remained = DateInfo.isAfter(patternColorFreeExpiredDate, TimerInfo.getElapsedTime());
			// 만료 데이터를 삭제한다.
			if (!remained) {
				setPatternColorFreeBuyDate(null);
				setPatternColorFreeExpiredDate(null);
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}

		return remained;
	}

	/** 패턴소재 남은 시간(시) */
	public int getPatternColorFreeRemainingHours() {
		// Same as getColorFreeRemainingHours, for the pattern item.
		if (isPatternColorFreeValid()) {
			long hours;
			try {
				hours = DateInfo.timeDifference(TimerInfo.getElapsedTime(), patternColorFreeExpiredDate, DateInfo.TimeType.HOU);
			} catch (Throwable ignore) {
				ignore.printStackTrace();
				return 0;
			}
			return (int) hours;
		}
		return 0;
	}

	/** 무료소재 남은 시간 합계(시) */
	public int getTotalRecoveryHours() { return this.getColorFreeRemainingHours() + this.getNormalColorFreeRemainingHours() + this.getPatternColorFreeRemainingHours(); }

	/** 보유 보석 수 */         public int getJewel() { return this.getMyJewelCount(); }
	/** 보유 보석 수 set */     public void setJewel(int cnt) { this.setMyJewelCount(cnt); }

	/** 보유 골드 수 */         public int getGold() { return this.getMyGoldCount(); }
	/** 보유 골드 수 set */     public void setGold(int cnt) { this.setMyGoldCount(cnt); }

	/** 보유 하트 수 */         public int getHeart() { return this.getMyHeartCount(); }
	/** 보유 하트 수 set */     public void setHeart(int cnt) { this.setMyHeartCount(cnt); }

	/** 컬러 이용권 (무료소재 남은 시간 합계) */   public int getColorPass() { return this.getTotalRecoveryHours(); }

	/** 남은 무료 필터 이용권 (메모리에만 보관) */    public int getFilterPass() { return this.secondTempProgress; }
	/** 남은 무료 필터 이용권 (메모리에만 보관) */    public void setLeftFilter(int count) { this.secondTempProgress = count; }

	/** 남은 무료 정신분석 이용권 (메모리에만 보관) */  public int getMentalPass() { return this.firstTempProgress; }
	/** 남은 무료 정신분석 이용권 (메모리에만 보관) */  public void setLeftMental(int count) { this.firstTempProgress = count; }

	/** 하트 인벤 확장에 필요한 보석 (메모리에만 보관) */    public int getHeartInvenPrice() { return this.thirdTempProgress; }
	/** 하트 인벤 확장에 필요한 보석 (메모리에만 보관) */    public void setNextNeedJewel(int jewel) { this.thirdTempProgress = jewel; }

	/** 다음 하트 최대치 (메모리에만 보관) */    public int getNextMaxHeartCount() { return this.fourthTempProgress; }
	/** 다음 하트 최대치 (메모리에만 보관) */    public void setNextHeartInvenCount(int count) { this.fourthTempProgress = count; }

	/** 투표 누적 수 */      public int getVoteCount() { return this.getVoteTotalCount(); }
	/** 투표 누적 set */     public void setVoteCount(int count) { this.setVoteTotalCount(count); }

	/** 금별 트로피 */       public int getTrophyGold() { return this.trophyStarCount; }

	/** 로그인 타입 이름 (없으면 null) */    public String getUserTypeName() { return ObjectUtils.isNull(this.userType) ? null : this.userType.name(); }
}
