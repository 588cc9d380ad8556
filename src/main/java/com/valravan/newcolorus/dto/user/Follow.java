/*
 * Builds a User from JSON, then reads follow_status again so that a null or absent key counts as
 * followed.
 */
package com.valravan.newcolorus.dto.user;

import org.json.JSONException;
import org.json.JSONObject;

public class Follow extends User {
	public Follow() {}
	public Follow(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		// isNull is also true for a missing key; a value that is present gives true only when it
		// equals 1.
		if(jsonObject.isNull("follow_status"))
			setFollowStatus(true);
		else
			setFollowStatus((jsonObject.getInt("follow_status") == 1 ? true : false));
	}

	@Override
	public String toString() {
		return "userid : " + getUserId() + ", username : " + getNickname() + ", profilethumb : " + getProfileThumb();
	}

	public enum FollowType {
		/** 팔로워인 경우 */	FOLLOWER,
		/** 팔로잉인 경우 */	FOLLOWING
	}
}
