/*
 * Holds the sequence number and thumbnail path of an entry offered for joining a coloring. It is
 * filled from a server JSON object and passed between Android components as a Parcelable, so the
 * Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [채색 참여하기]에 사용할 정보 (채색 예정 정보)
 *
 */

public class JoinInfo implements Parcelable {
	private int joinSeq;			// 접속 고유번호
	private String readThumbPath;		// 썸네일 경로

	/**
	 * 빈 노드
	 */
	public JoinInfo() {
	}

	/**
	 * (서버->)	[채색 참여하기]
	 */
	public JoinInfo(JSONObject jobj) throws JSONException {
		// Keys that are absent or JSON null leave the defaults, 0 for the sequence and null for
		// the path.
		if (!jobj.isNull("join_seq"))
			this.joinSeq = jobj.getInt("join_seq");

		if (!jobj.isNull("thumb_path"))
			this.readThumbPath = jobj.getString("thumb_path");
	}

	public JoinInfo(Parcel in) {
		this.joinSeq = in.readInt();
		this.readThumbPath = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.joinSeq);
		dest.writeString(this.readThumbPath);
	}

	public final static Parcelable.Creator<JoinInfo> CREATOR
			= new Creator<JoinInfo>() {

		@Override
		public JoinInfo createFromParcel(Parcel in) {
			return new JoinInfo(in);
		}

		@Override
		public JoinInfo[] newArray(int size) {
			return new JoinInfo[size];
		}
	};

	/**
	 * 채색 고유번호
	 */
	public int getJoinSeq() {
		return joinSeq;
	}

	/**
	 * 썸네일 이미지
	 */
	public String getThumbPath() {
		return readThumbPath;
	}
	
}
