/*
 * Parses the server's result for one finished work: file paths and sequence, page count, grade,
 * points, a reward token, an optional reward, the overall ranking and up to ten friend rankings.
 * Building it has side effects beyond the object: the reward is applied to MoneyInfo,
 * NotiInfo.fetchSeq is called, and the remaining filter count is pushed into the MyUser singleton.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.info.WorkInfo.GradeType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetail {
	private String filePath;
	private String thumbPath;
	private int fileSeq;					// 파일 고유번호
	private int pageCount;					// 페이지 수
	private GradeType grade;				// 등급
	private int filePoint;					// 파일 점수 
	private String rewardToken;				// 보상 확인용 토큰
	private boolean hasMultipleRanks;
	
	private Reward reward;
	private ArrayList<UserRank> friendRanks = new ArrayList<UserRank>();
	private ArrayList<RankingRise> rankingRises = new ArrayList<RankingRise>();
	
	/**
	 * Stays -1 when rank_list is absent or has no entry whose userSeq matches the current user.
	 */
	private int myRank = -1;

	public WorkDetail() {
	}
	public WorkDetail(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("file_path"))
			filePath = jobj.getString("file_path");
		
		if (!jobj.isNull("thumb_path"))
			thumbPath = jobj.getString("thumb_path");
		
		if (!jobj.isNull("file_seq"))
			fileSeq = jobj.getInt("file_seq");
		
		// These calls run during parsing, before the rest of the JSON is read; a JSONException
		// later in the constructor does not undo them.
		if (!jobj.isNull("reward")) {
			reward = new Reward(jobj.getJSONObject("reward"));
			
			// 재화 내용 반영
			MoneyInfo.applyReward(reward);
			NotiInfo.fetchSeq();
		}

		if (!jobj.isNull("file_seq"))
			fileSeq = jobj.getInt("file_seq");
		
		if (!jobj.isNull("page_cnt"))
			pageCount = jobj.getInt("page_cnt");
		
		if (!jobj.isNull("grade"))
			grade = WorkInfo.parseGradeType(jobj.getString("grade"));
		else
			grade = GradeType.NONE;
		
		if (!jobj.isNull("file_pnt"))
			filePoint = jobj.getInt("file_pnt");
		
		if (!jobj.isNull("reward_token"))
			this.rewardToken = jobj.getString("reward_token");
		
		boolean hasMyRanking = false;
		UserRank myRanking = null;
		if (!jobj.isNull("rank_list")) {
			JSONArray jarr = jobj.getJSONArray("rank_list");
			int len = jarr.length();
			for (int i=0; i<len; i++) {
				RankingRise rankingRise = new RankingRise(jarr.getJSONObject(i));
				// The current user's entry is flagged for appending only when its rank exceeds 10.
				// It also gets this work's filePath and thumbPath, which is why those keys are
				// parsed first. If several entries match, the last one wins.
				if (rankingRise.getUserSeq() == MyUser.getInstance().getUserSeq()) {
					// 내 순위가 10위 밖일 때만 친구 순위 끝에 추가
					hasMyRanking = rankingRise.getRank() > 10;
					myRanking = rankingRise;
					rankingRise.setFilePath(this.filePath);
					rankingRise.setThumbPath(thumbPath);
					myRank = rankingRise.getRank();
				}

				rankingRises.add(rankingRise);
			}
		}

		// True only when rank_list held at least two entries.
		hasMultipleRanks = (rankingRises.size() < 2) ? false : true;

		if (!jobj.isNull("friend_rank")) {
			JSONArray jarr = jobj.getJSONArray("friend_rank");
			// At most ten friend rankings are kept; with 12 entries, indices 0 to 9 are parsed and
			// the rest are ignored.
			int initCount = Math.min(jarr.length(), 10);
			for (int i=0; i<initCount; i++) {
				UserRank friendRank = new UserRank(jarr.getJSONObject(i));
				friendRanks.add(friendRank);
			}
		}

		// Example: my rank is 15 and friend_rank has 12 entries, so the list holds 10 friends plus
		// my entry, 11 in all. With rank 7, or fewer than 10 friends, nothing is appended.
		if (hasMyRanking && friendRanks.size() == 10)
			friendRanks.add(myRanking);


		// 남은 필터 개수
		if (!jobj.isNull("left_filter")) {
			int leftFilter = jobj.getInt("left_filter");
			MyUser.getInstance().setLeftFilter(leftFilter);
		}
	}

	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileSeq() {
		return fileSeq;
	}

	public ArrayList<UserRank> getFriendRanks() {
		return friendRanks;
	}

	public GradeType getGrade() {
		return grade;
	}

	public Reward getReward() {
		return reward;
	}

	public int getMyRank() {
		return myRank;
	}

}
