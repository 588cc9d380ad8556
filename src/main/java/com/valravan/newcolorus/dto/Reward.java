/*
 * Collects what the server grants as a reward: positive money amounts become MoneyProduct entries,
 * package products can be appended afterwards, and the user's current jewel, gold and heart totals
 * plus the heart timing string are kept beside them. Callers walk the rewards through one combined
 * index where money items come first and extra package rewards follow, with getRewardCount giving
 * the bound for that index. The parcel form carries the money items and the current totals, read
 * back in the order they are written.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 보상
 *
 */
public class Reward implements Parcelable {
	/**
	 * Money rewards with an amount above zero, in the order the JSON constructor checks the keys:
	 * the typed money_type/increase pair, then jewel, gold and heart.
	 */
	private ArrayList<MoneyProduct> rewardItems = new ArrayList<MoneyProduct>();		// 재화
	private ArrayList<PackageProduct> extraRewards = new ArrayList<PackageProduct>();
	
	// 서버에서 직접적으로 보내주는 현재 재화 정보
	private int nowJewel;				// 현재 보유중인 보석
	private int nowGold;				// 현재 보유중인 골드
	private int nowHeart;				// 현재 보유중인 하트
	private String heartTime = null;	// 하트 지급 타임
	
	public Reward() {
	}
	
	protected Reward(Parcel in) {
		// Reads must mirror writeToParcel field for field; shifting one read misaligns every later
		// value.
		in.readTypedList(rewardItems, MoneyProduct.CREATOR);
		this.nowJewel = in.readInt();
		this.nowGold = in.readInt();
		this.nowHeart = in.readInt();
		this.heartTime = in.readString();
	}

	public Reward(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("money_type") && !jobj.isNull("increase")) {
			MoneyProduct reward = new MoneyProduct();
			// money_type is an ordinal into MoneyType, so a value outside the enum's range throws
			// ArrayIndexOutOfBoundsException.
			reward.setMoneyType(MoneyType.values()[jobj.getInt("money_type")]);
			reward.setBasePrice(jobj.getInt("increase"));
			
			// Zero or negative amounts are dropped, so a reward of 0 gold adds nothing to the
			// list.
			if (reward.getBasePrice() > 0)
				rewardItems.add(reward);
		}
		if (!jobj.isNull("jewel")) {
			MoneyProduct reward = new MoneyProduct();
			reward.setMoneyType(MoneyType.JEWEL);
			reward.setBasePrice(jobj.getInt("jewel"));
			
			if (reward.getBasePrice() > 0)
				rewardItems.add(reward);
		}
		if (!jobj.isNull("gold")) {
			MoneyProduct reward = new MoneyProduct();
			reward.setMoneyType(MoneyType.GOLD);
			reward.setBasePrice(jobj.getInt("gold"));
			
			if (reward.getBasePrice() > 0)
				rewardItems.add(reward);
		}
		if (!jobj.isNull("heart")) {
			MoneyProduct reward = new MoneyProduct();
			reward.setMoneyType(MoneyType.HEART);
			reward.setBasePrice(jobj.getInt("heart"));
			
			if (reward.getBasePrice() > 0)
				rewardItems.add(reward);
		}
		// 서버에서 직접적으로 보내주는 현재 재화 정보
		if (!jobj.isNull("now_jewel"))
			this.nowJewel = jobj.getInt("now_jewel");
		if (!jobj.isNull("now_gold"))
			this.nowGold = jobj.getInt("now_gold");
		if (!jobj.isNull("now_heart"))
			this.nowHeart = jobj.getInt("now_heart");
		if (!jobj.isNull("heart_time"))
			this.heartTime = jobj.getString("heart_time");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(rewardItems);
		dest.writeInt(this.nowJewel);
		dest.writeInt(this.nowGold);
		dest.writeInt(this.nowHeart);
		dest.writeString(this.heartTime);
	}

	public final static Parcelable.Creator<Reward> CREATOR
			= new Creator<Reward>() {

		@Override
		public Reward createFromParcel(Parcel in) {
			return new Reward(in);
		}

		@Override
		public Reward[] newArray(int size) {
			return new Reward[size];
		}
	};

	public ArrayList<MoneyProduct> getRewardItems() {
		return rewardItems;
	}
	
	public int getNowGold() {
		return nowGold;
	}
	public int getNowHeart() {
		return nowHeart;
	}
	public int getNowJewel() {
		return nowJewel;
	}
	public String getHeartTime() {
		return heartTime;
	}

	/**
	 * Prefers the first money item, falls back to the first extra reward, and returns null when
	 * both lists are empty.
	 */
	public Object getFirstReward() {
		if (!ObjectUtils.isNull(rewardItems) && rewardItems.size() > 0) {
			return getRewardItem(0);
		} else if (!ObjectUtils.isNull(extraRewards) && extraRewards.size() > 0) {
			return getExtraReward(0);
		} else
			return null;
	}
	
	/**
	 * Position in the combined list: with 2 money items and 3 extras, pos 3 becomes 3 - 2 = 1 and
	 * returns the second extra, while pos 5 becomes 3 and returns null.
	 */
	public Object getReward(int pos) {
		if (pos < rewardItems.size()) {
			return getRewardItem(pos);
		}
		
		pos -= rewardItems.size();
		if (pos < extraRewards.size()) {
			return getExtraReward(pos);
		}
		
		return null;
	}
	/**
	 * 
	 * @param pos position
	 * @return 재화
	 */
	public MoneyProduct getRewardItem(int pos) {
		if (!ObjectUtils.isNull(rewardItems) && rewardItems.size() > pos)
			return rewardItems.get(pos);
		else
			return null;
	}
	/**
	 * 
	 * @param pos position
	 */
	public PackageProduct getExtraReward(int pos) {
		if (!ObjectUtils.isNull(extraRewards) && extraRewards.size() > pos) {
			return extraRewards.get(pos);
		} else
			return null;
	}
	
	public void addExtraReward(PackageProduct product) {
		// Null products are ignored, so they never count toward getRewardCount.
		if (!ObjectUtils.isNull(product))
			extraRewards.add(product);
	}
	public int getRewardCount() {
		int count = 0;
		if (!ObjectUtils.isNull(rewardItems))
			count += rewardItems.size();
		if (!ObjectUtils.isNull(extraRewards))
			count += extraRewards.size();
		return count;
	}
}
