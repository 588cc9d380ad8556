/*
 * Holds one attendance reward entry, built either from a server JSON object or from a Parcel. The
 * JSON constructor copies only keys that are present and non-null, so absent keys keep the field
 * defaults, and it rewrites the registration date to carry a midnight time. writeToParcel and the
 * Parcel constructor must write and read the same eight values in the same order.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceReward implements Parcelable{

	private boolean		arrived			= false;		// 출석 여부
	private int			dayCount		= 0;			// 출석일수
	private int			itemSeq			= 0;			// 보상아이템 seq
	/**
	 * Not filled by the JSON constructor, so rewards built from server data keep 0 unless setCount
	 * is called.
	 */
	private int			count			= 0;			// 개수
	private int			increase		= 0;			// 가산일수
	private MoneyInfo.MoneyType moneyType;					// 화폐종류
	private String		regDate;
	
	/**
	 * Not read from JSON; only setChecked or a parcel sets it, so server-built rewards start
	 * false.
	 */
	private boolean		checked			= false;		// 달성 여부


	public AttendanceReward()
	{
		super();		
	}
	public AttendanceReward(JSONObject jo) throws JSONException
	{
		super();		
		
		// The integer is used as an ordinal into MoneyType.values(); a value outside that range
		// throws ArrayIndexOutOfBoundsException rather than a JSONException.
		if(!jo.isNull("money_type"))		moneyType = MoneyInfo.MoneyType.values()[jo.getInt("money_type")];
		if(!jo.isNull("increase"))			increase = jo.getInt("increase");
		if(!jo.isNull("item_seq"))			itemSeq = jo.getInt("item_seq");
		if(!jo.isNull("day_cnt"))			dayCount = jo.getInt("day_cnt");
		// Only the exact value 1 counts as arrived; 0 or any other number gives false.
		if(!jo.isNull("arrive"))			arrived	= (jo.getInt("arrive")==1);
		if(!jo.isNull("reg_date"))
		{
			regDate = jo.getString("reg_date");
			try
			{
				// Parses a date-only yyyy-MM-dd string and reformats it with a fixed 00:00:00
				// time; if conversion throws, the catch leaves regDate holding the raw string from
				// the JSON.
				regDate = DateInfo.convertDateFormat(regDate, "yyyy-MM-dd", "yyyy-MM-dd 00:00:00");
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			AppLog.error("변경된 regdate : " + regDate);
		}
	}
	public AttendanceReward(Parcel in)
	{
		// Read order mirrors writeToParcel: money type ordinal, checked, arrived, item seq, count,
		// increase, day count, then reg date; any change must be made on both sides.
		moneyType = MoneyInfo.MoneyType.values()[in.readInt()];
		this.checked = in.readInt() == 1;
		this.arrived = in.readInt() == 1;
		this.itemSeq = in.readInt();
		this.count = in.readInt();
		this.increase = in.readInt();
		this.dayCount = in.readInt();
		regDate = in.readString();
	}

	public static final Creator<AttendanceReward> CREATOR = new Creator<AttendanceReward>()
	{
		@Override
		public AttendanceReward createFromParcel(Parcel in)
		{
			return new AttendanceReward(in);
		}

		@Override
		public AttendanceReward[] newArray(int size)
		{
			return new AttendanceReward[size];
		}
	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// A null money type is written as 0, so it reads back from the parcel as the first
		// MoneyType constant rather than null.
		if(!ObjectUtils.isNull(this.moneyType)) dest.writeInt(this.moneyType.ordinal());
		else dest.writeInt(0);
		dest.writeInt(checked ? 1 : 0);
		dest.writeInt(this.arrived ? 1 : 0);
		dest.writeInt(itemSeq);
		dest.writeInt(count);
		dest.writeInt(increase);
		dest.writeInt(dayCount);
		dest.writeString(regDate);

	}


	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}


	public boolean isArrived()
	{
		return arrived;
	}


	public void setArrived(boolean arrived)
	{
		this.arrived = arrived;
	}


	public int getIncrease()
	{
		return increase;
	}


	public void setIncrease(int increase)
	{
		this.increase = increase;
	}


	public int getItemSeq()
	{
		return itemSeq;
	}


	public void setItemSeq(int itemSeq)
	{
		this.itemSeq = itemSeq;
	}


	public int getCount()
	{
		return count;
	}


	public void setCount(int count)
	{
		this.count = count;
	}


	public MoneyType getMoneyType()
	{
		return moneyType;
	}


	public void setMoneyType(MoneyType moneyType)
	{
		this.moneyType = moneyType;
	}


	public int getDayCount()
	{
		return dayCount;
	}


	public void setDayCount(int dayCount)
	{
		this.dayCount = dayCount;
	}
	public String getRegDate()
	{
		return regDate;
	}
}
