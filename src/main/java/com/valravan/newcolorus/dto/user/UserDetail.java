package com.valravan.newcolorus.dto.user;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.TimerInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A User with push, registration and recent-login state; recentLogin is derived from loginDate,
 * not parsed from JSON.
 */
public class UserDetail extends User {
	/** AppRegistered */              private boolean appRegistered;
	/** "푸시알림 수신 상태" */        private boolean allowMsg;
	/** 최근 로그인상태 (24시간 내 로그인한 유저) */    private boolean recentLogin;
	/** talkos */			         private String talkos;
	/** 로그인 날짜 */                      private String loginDate;
	/** uuid */				         private String uuid;
	/** 하트 보낸 날짜 */                   private String heartSendDate;

	public UserDetail() {}
	public UserDetail(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		// The base constructor also reads "id" as a numeric user id; here the same raw string is
		// kept as uuid.
		if ( ! jsonObject.isNull("id")) this.uuid = jsonObject.getString("id");
	}

	@Override
	public String toString() {
		return "userid : " + getUserId() + ", username : " + getNickname() + ", profilethumb : " + getProfileThumb() + ", appreg " + appRegistered
				+ ", allowmsg : " + allowMsg + ", uuid : " + uuid + ", talkos : " + talkos;
	}

	/** 로그인 날짜 */ public String getLoginDate() { return this.loginDate; }

	/** 로그인 날짜 */ public void setLoginDate(String loginDate) { this.loginDate = loginDate; updateRecentLogin(); }

	/** "푸시알림 수신 상태" */	public boolean isAllowMsg() { return this.allowMsg; }

	/** "푸시알림 수신 상태" */	public void setAllowMsg(boolean yn) { this.allowMsg = yn; }

	/** AppRegistered */ public boolean isAppRegistered() { return this.appRegistered; }

	/** AppRegistered */ public void setAppRegistered(boolean yn) {
		this.appRegistered = yn;
	}

	/** TalkOS 연결된 계정 정보 */		public String getTalkos() { return this.talkos; }

	/** TalkOS 연결된 계정 정보 */		public void setTalkos(String talkos) { this.talkos = talkos; }

	/** uuid */ public String getUuid() { return this.uuid; }
	/** uuid */ public void setUuid(String index) { this.uuid = index; }

	/** 하트 보낸 날짜 */ public String getHeartSendDate() { return this.heartSendDate; }
	/** 하트 보낸 날짜 */ public void setHeartSendDate(String heartSendDate) { this.heartSendDate = heartSendDate; }

	/**
	 * 하트를 보낸 지 24시간이 지나지 않았으면 true (보낸 적이 없거나 날짜를 읽지 못하면 false)
	 */
	public boolean isHeartSent() {
		if (ObjectUtils.isNull(heartSendDate)) return false;
		try {
			return DateInfo.isAfter(DateInfo.shiftDate(heartSendDate, 24L, DateInfo.TimeType.HOU), TimerInfo.getElapsedTime());
		} catch (Throwable ignore) {
			ignore.printStackTrace();
			return false;
		}
	}

	public boolean isRecentLogin() { return this.recentLogin; }

	/**
	 * recentLogin is true while the login date plus 24 hours is still in the future; with no login
	 * date, or a parse failure, the earlier value is kept.
	 */
	public void updateRecentLogin() {
		if(!ObjectUtils.isNull(loginDate)) {
			try {
				this.recentLogin = DateInfo.isAfter(DateInfo.shiftDate(loginDate, 24L, DateInfo.TimeType.HOU), TimerInfo.getElapsedTime());
			} catch (Throwable ignore) {
				ignore.printStackTrace();
			}
		}
	}
}
