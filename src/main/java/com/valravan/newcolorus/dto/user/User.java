package com.valravan.newcolorus.dto.user;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	/** 유저 고유번호 */		    private int		userSeq;
	/** 유저 ID */	        private long	userId;
	/** 닉네임 */			    private String	nickname;
	/** 프로필 path */     private String	profilePath;
	/** 프로필 thumb */	private String	profileThumb;
	/** 좋아요 합 */         private int		likeSum;
	/** 대표작 합 */         private int		bestSum;
	/** 포인트 합 */         private int		pntSum;
	/** 비공개 플래그 */       private boolean	privateProfile;
	/** crown 합 */         private int		crown;
	/** edge 합 */          private int		edge;
	/** star 합 */          private int		star;

	/** 유저 소개정보 */     private String	userIntro;
	/** 프로필 배경 path */ private String	profileBgPath;
	/** gold 메달 합 */ private int		goldMedal;
	/** silver 메달 합 */       private int		silverMedal;
	/** bronze 메달 합 */       private int		bronzeMedal;
	/** 팔로워 수 */       private int		followerCount;
	/** 팔로잉 수 */           private int		followingCount;
	/** 타겟 팔로우 상태 */        private boolean	targetFollowStatus;
	/** 팔로우 상태 */             private boolean	followStatus;
	/** 유저의 디바이스 종류 */    private String  deviceKind;
	/** 유저의 앱 버전 */         private String  appVersion;

	public User() {}
	/**
	 * Every key is optional: a missing or null key leaves the field at its Java default (0, false
	 * or null).
	 */
	public User(JSONObject jsonObject) throws JSONException {
		if ( ! jsonObject.isNull("user_seq")) this.userSeq = jsonObject.getInt("user_seq");
		if ( ! jsonObject.isNull("id")) {
			try {
				// The id arrives as a string; text that is not a number gives 0 instead of failing
				// the whole parse.
				this.userId = Long.parseLong(jsonObject.getString("id"));
			} catch (NumberFormatException e) {
				this.userId = 0;
			}
		}

		if ( ! jsonObject.isNull("user_name")) this.nickname = jsonObject.getString("user_name");
		if ( ! jsonObject.isNull("profile_path")) this.profilePath = jsonObject.getString("profile_path");
		if ( ! jsonObject.isNull("profile_thumb")) this.profileThumb = jsonObject.getString("profile_thumb");
		if ( ! jsonObject.isNull("like_sum")) this.likeSum = jsonObject.getInt("like_sum");
		if ( ! jsonObject.isNull("best_sum")) this.bestSum = jsonObject.getInt("best_sum");
		if ( ! jsonObject.isNull("pnt_sum")) this.pntSum = jsonObject.getInt("pnt_sum");
		// Flags are integers in the JSON, and only 1 counts as true; any other number gives false.
		if ( ! jsonObject.isNull("private_profile")) this.privateProfile = jsonObject.getInt("private_profile") == 1;
		if ( ! jsonObject.isNull("crown")) this.crown = jsonObject.getInt("crown");
		if ( ! jsonObject.isNull("edge")) this.edge = jsonObject.getInt("edge");
		if ( ! jsonObject.isNull("star")) this.star = jsonObject.getInt("star");

		if ( ! jsonObject.isNull("user_intro")) this.userIntro = jsonObject.getString("user_intro");
		if ( ! jsonObject.isNull("profile_bg_path")) this.profileBgPath = jsonObject.getString("profile_bg_path");
		if ( ! jsonObject.isNull("gold_medal")) this.goldMedal = jsonObject.getInt("gold_medal");
		if ( ! jsonObject.isNull("silver_medal")) this.silverMedal = jsonObject.getInt("silver_medal");
		if ( ! jsonObject.isNull("bronze_medal")) this.bronzeMedal = jsonObject.getInt("bronze_medal");
		if ( ! jsonObject.isNull("follower_cnt")) this.followerCount = jsonObject.getInt("follower_cnt");
		if ( ! jsonObject.isNull("following_cnt")) this.followingCount = jsonObject.getInt("following_cnt");
		if ( ! jsonObject.isNull("target_follow_status")) this.targetFollowStatus = jsonObject.getInt("target_follow_status") == 1;
		// Subclasses may override this default, as Follow does for a null value.
		if ( ! jsonObject.isNull("follow_status")) this.followStatus = jsonObject.getInt("follow_status") == 1;
		if ( ! jsonObject.isNull("device_kind")) this.deviceKind = jsonObject.getString("device_kind");
		if ( ! jsonObject.isNull("app_version")) this.appVersion = jsonObject.getString("app_version");
	}

	/**
	 * 다른 유저 정보를 복사한다.
	 */
	public User(User _user) {
		this.userSeq = _user.getUserSeq();
		this.userId = _user.getUserId();
		this.nickname = _user.getNickname();
		this.profilePath = _user.getProfilePath();
		this.profileThumb = _user.getProfileThumb();
		this.likeSum = _user.getLikeSum();
		this.bestSum = _user.getBestSum();
		this.pntSum = _user.getPntSum();
		this.privateProfile = _user.isPrivateProfile();
		this.crown = _user.getCrown();
		this.edge = _user.getEdge();
		this.star = _user.getStar();

		this.userIntro = _user.getUserIntro();
		this.profileBgPath = _user.getProfileBgPath();
		this.goldMedal = _user.getGoldMedal();
		this.silverMedal = _user.getSilverMedal();
		this.bronzeMedal = _user.getBronzeMedal();
		this.followerCount = _user.getFollowerCount();
		this.followingCount = _user.getFollowingCount();
		this.targetFollowStatus = _user.isTargetFollowStatus();
		this.followStatus = _user.isFollowStatus();
		this.deviceKind = _user.getDeviceKind();
		this.appVersion = _user.getAppVersion();
	}

	/** 유저 고유번호 */     public int getUserSeq() { return userSeq; }       /** 유저 고유번호 */     public void setUserSeq(int userSeq) { this.userSeq = userSeq; }
	/** 유저 ID */  public long getUserId() { return userId; }       /** 유저 ID */  public void setUserId(long userId) { this.userId = userId; }
	/** 닉네임 */		 public String getNickname() { return nickname; }       /** 닉네임 */		 public void setNickname(String nickname) { this.nickname = nickname; }

	/** 프로필 path */ public String getProfilePath() { return profilePath; }     /** 프로필 path */ public void setProfilePath(String profilePath) { this.profilePath = profilePath; }
	/** 프로필 thumb */public String getProfileThumb() { return profileThumb; }   /** 프로필 thumb */public void setProfileThumb(String profileThumb) { this.profileThumb = profileThumb; }

	/** 좋아요 합 */     public int getLikeSum() { return likeSum; }              /** 좋아요 합 */     public void setLikeSum(int likeSum) { this.likeSum = likeSum; }
	/** 대표작 합 */     public int getBestSum() { return bestSum; }              /** 대표작 합 */     public void setBestSum(int bestSum) { this.bestSum = bestSum; }
	/** 포인트 합 */     public int getPntSum() { return pntSum; }                /** 포인트 합 */     public void setPntSum(int pntSum) { this.pntSum = pntSum; }
	/** 비공개 플래그 */   public boolean isPrivateProfile() { return privateProfile; }   /** 비공개 플래그 */   public void setPrivateProfile(boolean privateProfile) { this.privateProfile = privateProfile; }
	/** crown 합 */     public int getCrown() { return crown; }                 /** crown 합 */     public void setCrown(int crown) { this.crown = crown; }
	/** edge 합 */      public int getEdge() { return edge; }                   /** edge 합 */      public void setEdge(int edge) { this.edge = edge; }
	/** star 합 */      public int getStar() { return star; }                   /** star 합 */      public void setStar(int star) { this.star = star; }

	/** 유저 소개정보 */ public String getUserIntro() { return userIntro; }      /** 유저 소개정보 */     public void setUserIntro(String userIntro) { this.userIntro = userIntro; }
	/** 프로필 배경 path */public String getProfileBgPath() { return profileBgPath; }	/** 프로필 배경 path */     public void setProfileBgPath(String profileBgPath) { this.profileBgPath = profileBgPath; }
	/** gold 메달 합 */    public int getGoldMedal() { return goldMedal; }         /** gold 메달 합 */     public void setGoldMedal(int goldMedal) { this.goldMedal = goldMedal; }
	/** silver 메달 합 */  public int getSilverMedal() { return silverMedal; }     /** silver 메달 합 */   public void setSilverMedal(int silverMedal) { this.silverMedal = silverMedal; }
	/** bronze 메달 합 */  public int getBronzeMedal() { return bronzeMedal; }    /** bronze 메달 합 */   public void setBronzeMedal(int bronzeMedal) { this.bronzeMedal = bronzeMedal; }
	/** 팔로워 카운트 */   public int getFollowerCount() { return followerCount; } /** 팔로잉 카운트 */   public int getFollowingCount() { return followingCount; }

	/** 팔로워 카운트 */   public void setFollowerCount(int count) { this.followerCount = count; }
	/** 팔로잉 카운트 */   public void setFollowingCount(int count) { this.followingCount = count; }

	/** 메달 총 합 */    	public int getTotalMedals() { return (this.getGoldMedal() + this.getSilverMedal() + this.getBronzeMedal()); }

	/** 팔로우 상태 */ 	public void setFollowStatus(boolean yn) { this.followStatus = yn; }
	/** 팔로우 상태 */ 	public boolean isFollowStatus() { return this.followStatus; }

	/** 타겟 팔로우 상태 */
	public boolean isTargetFollowStatus() { return this.targetFollowStatus; }
	public void setTargetFollowStatus(boolean targetFollowStatus) { this.targetFollowStatus = targetFollowStatus; }

	/** 유저의 앱 버전 */	public String getAppVersion() { return this.appVersion; }
	/** 유저의 앱 버전 */	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

	/** 유저의 디바이스 종류 */	public void setDeviceKind(String deviceKind) { this.deviceKind = deviceKind; }

	/** 유저의 디바이스 종류 */	public String getDeviceKind() { return this.deviceKind; }

	/** 닉네임 (DB USER_NAME) */			public String getUserName() { return nickname; }
	/** 닉네임 (DB USER_NAME) */			public void setUserName(String userName) { this.nickname = userName; }
	/** 프로필 path (DB PROFILE_ORIGINAL_IMAGE) */	public String getProfileOriginalImage() { return profilePath; }
	/** 프로필 path (DB PROFILE_ORIGINAL_IMAGE) */	public void setProfileOriginalImage(String path) { this.profilePath = path; }
	/** 프로필 thumb (DB PROFILE_THUMBNAIL_IMAGE) */	public String getProfileThumbnailImage() { return profileThumb; }
	/** 프로필 thumb (DB PROFILE_THUMBNAIL_IMAGE) */	public void setProfileThumbnailImage(String path) { this.profileThumb = path; }
	/** 프로필 배경 path (DB PROFILE_BG_IMAGE) */	public String getProfileBgImage() { return profileBgPath; }
	/** 프로필 배경 path (DB PROFILE_BG_IMAGE) */	public void setProfileBgImage(String path) { this.profileBgPath = path; }
	/** 유저 소개정보 (DB PROFILE_MESSAGE) */		public String getProfileMessage() { return userIntro; }
	/** 유저 소개정보 (DB PROFILE_MESSAGE) */		public void setProfileMessage(String message) { this.userIntro = message; }
	/** 포인트 합 (DB TOTAL_SCORE) */			public int getTotalScore() { return pntSum; }
	/** 포인트 합 (DB TOTAL_SCORE) */			public void setTotalScore(int totalScore) { this.pntSum = totalScore; }

	/** 닉네임이 없으면 기본 이름을 돌려준다 */
	public String getDisplayName() {
		// A null or empty nickname falls back to the localized unknown-user string.
		if (ObjectUtils.isNull(this.nickname) || this.nickname.equals("")) {
			return AndroidUtils.getString2(R.string.unknown_user_name);
		}
		return nickname;
	}
}
