/*
 * Represents a contest with its entry cost and currency, end and last dates, totals, ranking
 * entries, the user's own entry and four reward values with their currencies. The JSON constructor
 * derives endDate, endMillis, lastDate and lastDateMillis from the end_date string, builds the
 * rank list in server order, and wraps the same JSON object in a ContestCanvas detail. The Parcel
 * constructor and writeToParcel exchange every field except detail in one fixed order, so a copy
 * rebuilt from a parcel has a null detail.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contest implements Parcelable
{
	private int				contestSeq;

	
	
	private String	title;				// 콘테스트 제목
	private String	content;			// 콘테스트 내용
	private int					buyPrice;	//콘테스트 참여비용	
	private String				endDate;
	private long				endMillis;
	private String				lastDate;
	private long				lastDateMillis;

	private int totalCanvasCount;
	private int totalVoteCount;
	/**
	 * Starts empty; the JSON constructor replaces it with a fresh list and the Parcel constructor
	 * with the list created from the parcel.
	 */
	private ArrayList<GalleryItem>	ranks		= new ArrayList<>();
	private GalleryItem				myRank;
	private ContestInfo.ContestJoinStatus joinStatus;

	/**
	 * Each rewardNType int holds the reward_N value returned by getRewardN, while the matching
	 * rewardNTypeValue holds the currency returned by getRewardNType.
	 */
	private int reward1Type;
	private MoneyType reward1TypeValue;

	private int reward2Type;
	private MoneyType reward2TypeValue;

	private int reward3Type;
	private MoneyType reward3TypeValue;

	private int reward4Type;
	private MoneyType reward4TypeValue;

	private MoneyInfo.MoneyType buyMoneyType;
	private ContestCanvas		detail;

	public Contest(Parcel in)
	{
		// Read order mirrors writeToParcel exactly: ranks, my rank, join status, buy money type,
		// the scalar fields, then four pairs of reward value and currency ordinal.
		this.ranks = in.createTypedArrayList(GalleryItem.CREATOR);
		this.myRank = in.readParcelable(UserRank.class.getClassLoader());
		this.joinStatus = ContestInfo.ContestJoinStatus.values()[in.readInt()];
		this.buyMoneyType = MoneyInfo.MoneyType.values()[in.readInt()];

		this.contestSeq = in.readInt();
		this.buyPrice = in.readInt();
		this.lastDate = in.readString();
		this.endDate = in.readString();
		this.lastDateMillis = in.readLong();
		this.endMillis = in.readLong();
		this.title = in.readString();
		this.content = in.readString();
		this.totalCanvasCount = in.readInt();
		this.totalVoteCount = in.readInt();

		this.reward1Type = in.readInt();
		this.reward1TypeValue = MoneyInfo.MoneyType.values()[in.readInt()];

		this.reward2Type = in.readInt();
		this.reward2TypeValue = MoneyInfo.MoneyType.values()[in.readInt()];

		this.reward3Type = in.readInt();
		this.reward3TypeValue = MoneyInfo.MoneyType.values()[in.readInt()];

		this.reward4Type = in.readInt();
		this.reward4TypeValue = MoneyInfo.MoneyType.values()[in.readInt()];
	}

	public static final Creator<Contest> CREATOR = new Creator<Contest>() {
		@Override
		public Contest createFromParcel(Parcel in) {
			return new Contest(in);
		}

		@Override
		public Contest[] newArray(int size) {
			return new Contest[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(this.ranks);
		dest.writeParcelable(this.myRank, flags);
		// Null enums are written as 0, so a join status or currency that was null before
		// parcelling reads back as the first constant of its enum.
		if(!ObjectUtils.isNull(this.joinStatus)) dest.writeInt(this.joinStatus.ordinal());
		else dest.writeInt(0);
		if(!ObjectUtils.isNull(this.buyMoneyType)) dest.writeInt(this.buyMoneyType.ordinal());
		else dest.writeInt(0);
		dest.writeInt(this.contestSeq);
		dest.writeInt(this.buyPrice);
		dest.writeString(this.lastDate);
		dest.writeString(this.endDate);
		dest.writeLong(this.lastDateMillis);
		dest.writeLong(this.endMillis);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeInt(this.totalCanvasCount);
		dest.writeInt(this.totalVoteCount);

		dest.writeInt(this.reward1Type);
		if(!ObjectUtils.isNull(this.reward1TypeValue)) dest.writeInt(this.reward1TypeValue.ordinal());
		else dest.writeInt(0);
		dest.writeInt(this.reward2Type);
		if(!ObjectUtils.isNull(this.reward2TypeValue)) dest.writeInt(this.reward2TypeValue.ordinal());
		else dest.writeInt(0);
		dest.writeInt(this.reward3Type);
		if(!ObjectUtils.isNull(this.reward3TypeValue)) dest.writeInt(this.reward3TypeValue.ordinal());
		else dest.writeInt(0);
		dest.writeInt(this.reward4Type);
		if(!ObjectUtils.isNull(this.reward4TypeValue)) dest.writeInt(this.reward4TypeValue.ordinal());
		else dest.writeInt(0);
	}

	public Contest(JSONObject jo) throws JSONException
	{
		if (!jo.isNull("contest_seq")) this.contestSeq = jo.getInt("contest_seq");
		if (!jo.isNull("join_status")) {
			int status = jo.getInt("join_status");
			// Only indexes below the enum length are accepted; a larger status leaves joinStatus
			// null instead of throwing.
			if (status < ContestInfo.ContestJoinStatus.values().length) {
				this.joinStatus = ContestInfo.ContestJoinStatus.values()[status];
			}
		}
		if (!jo.isNull("buy_price")) this.buyPrice = jo.getInt("buy_price");
		if (!jo.isNull("money_type")) {
			int moneyType = jo.getInt("money_type");
			// Same bound check as join status: an out-of-range currency index leaves buyMoneyType
			// null.
			if (moneyType < MoneyInfo.MoneyType.values().length) {
				this.buyMoneyType = MoneyInfo.MoneyType.values()[moneyType];
			}
		}

		if(!jo.isNull("end_date"))
		{
			try
			{
				this.endDate = jo.getString("end_date");
				// Keeps the first ten characters, the yyyy-MM-dd part, and passes them to
				// DateInfo.addHours with a one-hour offset; a string shorter than ten characters
				// throws here and is caught below.
				this.endDate = DateInfo.addHours(this.endDate.substring(0, 10), 1, "yyyy-MM-dd"); 
				this.endMillis = DateInfo.parseToMillis(this.endDate);
				// The last date is the end date shifted back one day; both dates are also stored
				// as millis for comparisons.
				this.lastDate = DateInfo.shiftDate(this.endDate, -1, DateInfo.TimeType.DAY);
				this.lastDateMillis = DateInfo.parseToMillis(this.lastDate);
			}
			catch(Throwable t)
			{
				// Any failure stops the chain at that step, so fields assigned before it keep
				// their values and the later ones stay null or 0.
				t.printStackTrace();
			}
		}
		if (!jo.isNull("title")) this.title = jo.getString("title");
		if (!jo.isNull("content")) this.content = jo.getString("content");
		if (!jo.isNull("tot_canvas_cnt")) this.totalCanvasCount = jo.getInt("tot_canvas_cnt");
		if (!jo.isNull("tot_vote_cnt")) this.totalVoteCount = jo.getInt("tot_vote_cnt");
		// Always replaced with a new list, so a contest without contest_rank_list still has an
		// empty, non-null ranks.
		this.ranks = new ArrayList<>();
		if (!jo.isNull("contest_rank_list")) {
			JSONArray rankList = jo.getJSONArray("contest_rank_list");
			for (int index = 0; index < rankList.length(); ++index)
			{
				GalleryItem item = new GalleryItem(rankList.getJSONObject(index),"file_seq");
				// setRank2 receives the zero-based position in the server list, so the first entry
				// gets 0 and the third gets 2.
				item.setRank2(index);
				this.ranks.add(item);
			}
		}
		if (!jo.isNull("contest_my_rank")) {
			this.myRank = new GalleryItem(jo.getJSONObject("contest_my_rank"),"file_seq");
			// A parsed rank of 0 is treated as having no entry, and myRank becomes null.
			if(this.myRank.getRank()==0) this.myRank = null;
		}
		else
		{
			// Without a nested contest_my_rank object, the whole contest object is parsed as the
			// user's entry, still keyed by file_seq, and dropped when its rank is 0.
			this.myRank = new GalleryItem(jo,"file_seq");
			if(this.myRank.getRank()==0) this.myRank = null;
		}

		if(!jo.isNull("reward_1")) reward1Type = jo.getInt("reward_1");
		if(!jo.isNull("reward_1_type"))
		{
			int value = jo.getInt("reward_1_type");
			// An index at or past the enum length leaves the currency null; rewards 2 to 4 repeat
			// the same check.
			if(value < MoneyInfo.MoneyType.values().length)
			{
				reward1TypeValue = MoneyInfo.MoneyType.values()[value];
			}
		}

		if(!jo.isNull("reward_2")) reward2Type = jo.getInt("reward_2");
		if(!jo.isNull("reward_2_type"))
		{
			int value = jo.getInt("reward_2_type");
			if(value < MoneyInfo.MoneyType.values().length)
			{
				reward2TypeValue = MoneyInfo.MoneyType.values()[value];
			}
		}

		if(!jo.isNull("reward_3")) reward3Type = jo.getInt("reward_3");
		if(!jo.isNull("reward_3_type"))
		{
			int value = jo.getInt("reward_3_type");
			if(value < MoneyInfo.MoneyType.values().length)
			{
				reward3TypeValue = MoneyInfo.MoneyType.values()[value];
			}
		}

		if(!jo.isNull("reward_4")) reward4Type = jo.getInt("reward_4");
		if(!jo.isNull("reward_4_type"))
		{
			int value = jo.getInt("reward_4_type");
			if(value < MoneyInfo.MoneyType.values().length)
			{
				reward4TypeValue = MoneyInfo.MoneyType.values()[value];
			}
		}

		// Built from the same JSON object as the contest itself; it is not written to the parcel.
		this.detail = new ContestCanvas(jo);
	}

	public int getContestSeq()
	{
		return this.contestSeq;
	}

	public ContestCanvas getDetail()
	{
		return this.detail;
	}

	public int getBuyPrice()
	{
		return this.buyPrice;
	}

	public ContestInfo.ContestJoinStatus getJoinStatus()
	{
		return this.joinStatus;
	}

	public MoneyInfo.MoneyType getBuyMoneyType()
	{
		return this.buyMoneyType;
	}

	public String getEndDate()
	{
		return this.endDate;
	}
	public long getEndMillis()
	{
		return this.endMillis;
	}

	public String getLastDate()
	{
		return lastDate;
	}
	public long getLastDateMillis()
	{
		return this.lastDateMillis;
	}

	public String getTitle()
	{
		return this.title;
	}

	public GalleryItem getMyRank()
	{
		return this.myRank;
	}

	public ArrayList<GalleryItem> getRanks()
	{
		return this.ranks;
	}

	public int getTotalCanvasCount()
	{
		return this.totalCanvasCount;
	}

	public int getTotalVoteCount()
	{
		return this.totalVoteCount;
	}

	public MoneyType getReward1Type()
	{
		return reward1TypeValue;
	}

	public int getReward1()
	{
		return reward1Type;
	}
	public MoneyType getReward2Type()
	{
		return reward2TypeValue;
	}

	public int getReward2()
	{
		return reward2Type;
	}
	public MoneyType getReward3Type()
	{
		return reward3TypeValue;
	}
	public int getReward3()
	{
		return reward3Type;
	}
}
