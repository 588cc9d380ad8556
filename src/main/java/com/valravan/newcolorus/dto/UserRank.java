/*
 * Describes one user's entry in a ranking: the user, the work and canvas it belongs to, its rank
 * and point breakdown, image paths, grade, like and purchase state, colour and keyword analysis
 * values, and counters such as votes and replies. The JSON constructor fills it from a server
 * object, while the Parcel constructor and writeToParcel move it between Android components.
 * Getters and a few setters expose it to callers, and getDisplayName supplies a fallback label for
 * a blank name.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.info.WorkInfo.GradeType;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRank implements Parcelable {

	/**
	 * WorkDetail compares userSeq with MyUser's sequence to find the current user's entry.
	 */
	private int userSeq;
	private String userName;
	private String profileThumb;
	private int fileSeq;
	private int canvasSeq;
	private int rank;
	private int likeCount;
	private int likePoint;
	private int basicPoint;
	private int filterPoint;
	private int colorPoint;
	private int filePoint;
	private String filePath;
	private String thumbPath;
	private GradeType grade;
	private String regDate;
	private boolean liked;
	private boolean bought;
	private int firstColorIndex;
	private int secondColorIndex;
	private int thirdColorIndex;
	private int matterColorIndex;

	/**
	 * Rate fields are stored as the integers the server sends; no scaling or bounds are applied
	 * here.
	 */
	private int stressRate;
	private int firstColorRate;
	private int secondColorRate;
	private int thirdColorRate;
	private String firstKeywordId;
	private String secondKeywordId;
	private String thirdKeywordId;
	private String positionKeywordId;

	private boolean privateProfile;
	private String orderDate;
	private int crown;
	private int edge;
	private int star;
	private int voteCount;
	private int contest;
	private int replyCount;

	public UserRank() {
	}

	/**
	 * Every key is optional: an absent or JSON null key leaves the field at its Java default (0,
	 * false or null), except grade, which falls back to GradeType.NONE.
	 */
	public UserRank(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("user_seq"))
			userSeq = jobj.getInt("user_seq");
		
		if (!jobj.isNull("user_name"))
			userName = jobj.getString("user_name");
		
		if (!jobj.isNull("profile_thumb"))
			profileThumb = jobj.getString("profile_thumb");
		
		if (!jobj.isNull("file_seq"))
			fileSeq = jobj.getInt("file_seq");
		
		if (!jobj.isNull("canvas_seq"))
			canvasSeq = jobj.getInt("canvas_seq");
		
		if (!jobj.isNull("rank"))
			rank = jobj.getInt("rank");
		
		if (!jobj.isNull("like_cnt"))
			this.likeCount = jobj.getInt("like_cnt");
		
		if (!jobj.isNull("like_pnt"))
			this.likePoint = jobj.getInt("like_pnt");
		
		if (!jobj.isNull("basic_pnt"))
			this.basicPoint = jobj.getInt("basic_pnt");
	
		if (!jobj.isNull("filter_pnt"))
			this.filterPoint = jobj.getInt("filter_pnt");
		
		if (!jobj.isNull("color_pnt"))
			this.colorPoint = jobj.getInt("color_pnt");
		
		if (!jobj.isNull("file_pnt"))
			filePoint = jobj.getInt("file_pnt");
		
		if (!jobj.isNull("file_path")) {
			filePath = jobj.getString("file_path");
		}
		
		if (!jobj.isNull("thumb_path")) {
			this.thumbPath = jobj.getString("thumb_path");
		}
		
		// Parsing the grade text is left to WorkInfo.parseGradeType; a missing key gives NONE
		// rather than leaving the field null.
		if (!jobj.isNull("grade"))
			grade = WorkInfo.parseGradeType(jobj.getString("grade"));
		else
			grade = GradeType.NONE;

		if (!jobj.isNull("reg_date")) {
			regDate = jobj.getString("reg_date");
			// The raw server string is stored first, so if normalizeDateTime throws, regDate keeps
			// the unnormalized value instead of staying null; the failure is only printed.
			try {
				regDate = DateInfo.normalizeDateTime(regDate);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		// Flag fields arrive as integers: exactly 1 means true, and any other number, such as 0 or
		// 2, means false.
		if (!jobj.isNull("like_status"))
			liked = (jobj.getInt("like_status") == 1);
		
		if (!jobj.isNull("buy_yn"))
			bought = (jobj.getInt("buy_yn") == 1);


		// Colour indices and rates are copied as given, with no range check.
		if (!jobj.isNull("first_color_index"))
			firstColorIndex = jobj.getInt("first_color_index");
		if (!jobj.isNull("second_color_index"))
			secondColorIndex = jobj.getInt("second_color_index");
		if (!jobj.isNull("third_color_index"))
			thirdColorIndex = jobj.getInt("third_color_index");
		if (!jobj.isNull("matter_color_index"))
			matterColorIndex = jobj.getInt("matter_color_index");
		if (!jobj.isNull("stress_rate"))
			stressRate = jobj.getInt("stress_rate");
		if (!jobj.isNull("first_color_rate"))
			firstColorRate = jobj.getInt("first_color_rate");
		if (!jobj.isNull("second_color_rate"))
			secondColorRate = jobj.getInt("second_color_rate");
		if (!jobj.isNull("third_color_rate"))
			thirdColorRate = jobj.getInt("third_color_rate");


		if (!jobj.isNull("first_keyword_id"))
			firstKeywordId = jobj.getString("first_keyword_id");
		if (!jobj.isNull("second_keyword_id"))
			secondKeywordId = jobj.getString("second_keyword_id");
		if (!jobj.isNull("third_keyword_id"))
			thirdKeywordId = jobj.getString("third_keyword_id");
		if (!jobj.isNull("position_keyword_id"))
			positionKeywordId = jobj.getString("position_keyword_id");
		

		// Same 1-means-true rule as like_status and buy_yn.
		if (!jobj.isNull("private_profile")) {
			privateProfile = (jobj.getInt("private_profile") == 1);
		}

		// orderDate is kept raw, unlike regDate, which goes through normalizeDateTime.
		if (!jobj.isNull("order_date")) {
			orderDate = jobj.getString("order_date");
		}

		if (!jobj.isNull("crown"))
			crown = jobj.getInt("crown");

		if (!jobj.isNull("edge"))
			edge = jobj.getInt("edge");

		if (!jobj.isNull("star"))
			star = jobj.getInt("star");

		if (!jobj.isNull("vote_cnt"))
			voteCount = jobj.getInt("vote_cnt");

		if (!jobj.isNull("contest"))
			contest = jobj.getInt("contest");

		if (!jobj.isNull("reply_cnt"))
			replyCount = jobj.getInt("reply_cnt");

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
	 * reordering a field on one side without the other shifts every later read and corrupts the
	 * object.
	 */
	protected UserRank(Parcel in) {
		this.userSeq = in.readInt();
		this.userName = in.readString();
		this.profileThumb = in.readString();
		this.fileSeq = in.readInt();
		this.canvasSeq = in.readInt();
		this.rank = in.readInt();
		this.likeCount = in.readInt();
		this.likePoint = in.readInt();
		this.basicPoint = in.readInt();
		this.filterPoint = in.readInt();
		this.colorPoint = in.readInt();
		this.filePoint = in.readInt();
		this.filePath = in.readString();
		this.thumbPath = in.readString();
		// grade travels as its enum ordinal, so the order of GradeType constants must match on
		// both ends; an ordinal outside values() throws ArrayIndexOutOfBoundsException.
		this.grade = GradeType.values()[in.readInt()];
		this.regDate = in.readString();
		// Booleans are read as ints, 1 for true and any other value for false, matching how
		// writeToParcel writes them.
		this.liked = (in.readInt() == 1);
		this.bought = (in.readInt() == 1);
		this.firstColorIndex = in.readInt();
		this.secondColorIndex = in.readInt();
		this.thirdColorIndex = in.readInt();
		this.matterColorIndex = in.readInt();
		stressRate = in.readInt();
		firstColorRate = in.readInt();
		secondColorRate = in.readInt();
		thirdColorRate = in.readInt();
		firstKeywordId = in.readString();
		secondKeywordId = in.readString();
		thirdKeywordId = in.readString();
		positionKeywordId = in.readString();

		privateProfile = (in.readInt() == 1);
		orderDate = in.readString();
		crown = in.readInt();
		edge = in.readInt();
		star = in.readInt();
		voteCount = in.readInt();
		contest = in.readInt();
		replyCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.userSeq);
		dest.writeString(this.userName);
		dest.writeString(this.profileThumb);
		dest.writeInt(this.fileSeq);
		dest.writeInt(this.canvasSeq);
		dest.writeInt(this.rank);
		dest.writeInt(this.likeCount);
		dest.writeInt(this.likePoint);
		dest.writeInt(this.basicPoint);
		dest.writeInt(this.filterPoint);
		dest.writeInt(this.colorPoint);
		dest.writeInt(this.filePoint);
		dest.writeString(this.filePath);
		dest.writeString(this.thumbPath);
		// Stores the ordinal of grade, which the Parcel constructor turns back into a GradeType by
		// indexing values().
		dest.writeInt(this.grade.ordinal());
		dest.writeString(this.regDate);
		// Each boolean is flattened to 1 or 0 to match the int reads in the Parcel constructor.
		dest.writeInt(liked ? 1 : 0);
		dest.writeInt(bought ? 1 : 0);
		dest.writeInt(firstColorIndex);
		dest.writeInt(secondColorIndex);
		dest.writeInt(thirdColorIndex);
		dest.writeInt(matterColorIndex);
		dest.writeInt(stressRate);
		dest.writeInt(firstColorRate);
		dest.writeInt(secondColorRate);
		dest.writeInt(thirdColorRate);
		dest.writeString(firstKeywordId);
		dest.writeString(secondKeywordId);
		dest.writeString(thirdKeywordId);
		dest.writeString(positionKeywordId);

		// This block and its counterpart in the Parcel constructor must stay in step field by
		// field.
		dest.writeInt(privateProfile ? 1 : 0);
		dest.writeString(orderDate);
		dest.writeInt(crown);
		dest.writeInt(edge);
		dest.writeInt(star);
		dest.writeInt(voteCount);
		dest.writeInt(contest);
		dest.writeInt(replyCount);
	}

	/**
	 * Android uses this creator to rebuild UserRank objects and arrays from a parcel.
	 */
	public final static Parcelable.Creator<UserRank> CREATOR
			= new Creator<UserRank>() {

		@Override
		public UserRank createFromParcel(Parcel in) {
			return new UserRank(in);
		}

		@Override
		public UserRank[] newArray(int size) {
			return new UserRank[size];
		}
	};


	/***********
	 *  Getter
	 ************/
	public int getBasicPoint() {
		return basicPoint;
	}

	public int getColorPoint() {
		return colorPoint;
	}


	public String getFilePath() {
		return filePath;
	}
	/**
	 * WorkDetail calls setFilePath on the current user's ranking entry to copy in the work's own
	 * path.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public int getFilePoint() {
		return filePoint;
	}

	public int getFileSeq() {
		return fileSeq;
	}

	public int getCanvasSeq() {
		return canvasSeq;
	}
	
	public int getFilterPoint() {
		return filterPoint;
	}
	
	public GradeType getGrade() {
		return grade;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	/**
	 * Overwrites the parsed count; nothing here recomputes likePoint from it.
	 */
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public int getLikePoint() {
		return likePoint;
	}

	public String getProfileThumb() {
		return profileThumb;
	}

	public void setProfileThumb(String profileThumb) {
		this.profileThumb = profileThumb;
	}

	public int getRank() {
		return rank;
	}
	/**
	 * Overwrites the server rank; other fields such as points stay as they were.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getRegDate() {
		return regDate;
	}

	public String getThumbPath() {
		return thumbPath;
	}
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserSeq() {
		return userSeq;
	}


	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}

	public int getFirstColorIndex() {
		return firstColorIndex;
	}

	public int getFirstColorRate() {
		return firstColorRate;
	}

	public String getFirstKeywordId() {
		return firstKeywordId;
	}

	public int getMatterColorIndex() {
		return matterColorIndex;
	}

	public String getPositionKeywordId() {
		return positionKeywordId;
	}

	public int getSecondColorIndex() {
		return secondColorIndex;
	}

	public int getSecondColorRate() {
		return secondColorRate;
	}

	public String getSecondKeywordId() {
		return secondKeywordId;
	}

	public int getStressRate() {
		return stressRate;
	}

	public int getThirdColorIndex() {
		return thirdColorIndex;
	}

	public int getThirdColorRate() {
		return thirdColorRate;
	}

	public String getThirdKeywordId() {
		return thirdKeywordId;
	}

	public boolean isPrivateProfile() {
		return privateProfile;
	}

	/**
	 * Overrides the private_profile flag parsed from JSON.
	 */
	public void setPrivateProfile(boolean privateProfile) {
		this.privateProfile = privateProfile;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public int getCrown() {
		return crown;
	}

	public int getEdge() {
		return edge;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public int getContest() {
		return contest;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Returns the localized unknown-user string from resources when userName is null or empty;
	 * otherwise returns userName unchanged, so a name made only of spaces is shown as is.
	 */
	public String getDisplayName() {
		if (ObjectUtils.isNull(userName) || userName.equals(""))
			return AndroidUtils.getString2(R.string.unknown_user_name);
		else
			return userName;
	}

	/**
	 * Copies only replyCount from target and leaves every other field untouched; target must not
	 * be null.
	 */
	public void copyReplyCountFrom(UserRank target) {
		replyCount = target.getReplyCount();
	}
}
