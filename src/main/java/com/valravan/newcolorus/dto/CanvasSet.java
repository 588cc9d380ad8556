/*
 * Describes a purchasable set of canvases with its price, currency, ownership and display order,
 * built from a server JSON object or restored from a Parcel. The JSON constructor fills only
 * scalar fields; canvases are attached afterwards through addItem, which goes through the lazily
 * created list from getItems. writeToParcel and the Parcel constructor share one fixed field
 * order, with the canvases first as a Parcelable array and booleans stored as single bytes.
 * getDisplayTitle turns the title or the set order into localized text through string resources
 * looked up by name.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CanvasSet implements Parcelable {

	/**
	 * Stays null until getItems or addItem first touches it; getItemCount and countValidItems read
	 * the field directly and treat null as empty without creating the list.
	 */
	private ArrayList<Canvas2>	items;
	private MoneyType			moneyType;

	private int					canvasSetSeq	= 0;
	private int					librarySeq		= 0;
	private int					buyPrice		= 0;		// 판매가
	private int					cash			= 0;
	private int					originCash		= 0;
	private int					productSeq		= 0;
	private String				title;
	private int					setOrder		= 0;
	/**
	 * Not read from JSON and has no setter; only the Parcel constructor assigns it.
	 */
	private String				label;

	private boolean				free			= false;
	private boolean				owned			= false;
	

	/**
	 * Not read from JSON; only setLocked and the Parcel constructor set it.
	 */
	private boolean				locked;			// 잠금

	private String productCode;
	
	public CanvasSet()
	{

	}

	public CanvasSet(JSONObject jo) throws JSONException
	{
		AppLog.error("canvasset : " + jo);
		if(!jo.isNull("canvas_set_seq"))	canvasSetSeq = jo.getInt("canvas_set_seq");
		if(!jo.isNull("library_seq"))		librarySeq = jo.getInt("library_seq");		
		if(!jo.isNull("title"))				title = jo.getString("title");
		if(!jo.isNull("set_order"))			setOrder = jo.getInt("set_order");

		// Ownership needs the exact string "Y"; "y", "N" or any other value leaves owned false.
		if(!jo.isNull("have_yn"))			owned = ("Y".equals(jo.getString("have_yn")));
		// Only the value 1 marks the set as free.
		if(!jo.isNull("is_free"))			free = (jo.getInt("is_free")==1);
		// The number indexes MoneyType.values() directly, so a value past the last constant throws
		// ArrayIndexOutOfBoundsException.
		if(!jo.isNull("money_type"))		moneyType = MoneyType.values()[jo.getInt("money_type")];
		if(!jo.isNull("buy_price"))			buyPrice = jo.getInt("buy_price");
		if(!jo.isNull("cash"))				cash = jo.getInt("cash");
		if(!jo.isNull("origin_cash"))		originCash = jo.getInt("origin_cash");
		if(!jo.isNull("product_seq"))		productSeq = jo.getInt("product_seq");
		if(!jo.isNull("product_code"))		productCode = jo.getString("product_code");
	}

	protected CanvasSet(Parcel in)
	{
		// Canvases come first in the parcel, matching writeToParcel; copyOf turns the generic
		// Parcelable array into a typed Canvas2 array.
		Parcelable[] canvases = in.readParcelableArray(Canvas2.class.getClassLoader());
		Canvas2 items2[] = null;
		if(canvases != null)
		{
			items2 = Arrays.copyOf(canvases, canvases.length, Canvas2[].class);
		}
		this.items = new ArrayList<>(Arrays.asList(items2));

		// Read through MoneyInfo.getMoneyTypeAt rather than values(), unlike the JSON constructor.
		this.moneyType = MoneyInfo.getMoneyTypeAt(in.readInt());
		this.canvasSetSeq = in.readInt();
		this.librarySeq = in.readInt();
		this.title = in.readString();
		this.setOrder = in.readInt();
		// Each boolean is one byte and any non-zero byte reads as true; free, owned, buyPrice and
		// locked must stay in the same order as in the writer.
		this.free = in.readByte() != 0;
		this.owned = in.readByte() != 0;
		this.buyPrice = in.readInt();
		this.locked = in.readByte() != 0;
		this.cash = in.readInt();
		this.originCash = in.readInt();
		this.productSeq = in.readInt();
		this.productCode = in.readString();
		this.label = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// Goes through getItems(), which creates the list lazily, so an empty array is written
		// when no canvases were added.
		dest.writeParcelableArray(getItems().toArray(new Canvas2[getItems().size()]), flags);
		// A null money type is written as 0, which the reader then passes to getMoneyTypeAt.
		if(!ObjectUtils.isNull(this.moneyType)) dest.writeInt(this.moneyType.ordinal());
		else dest.writeInt(0);
		dest.writeInt(this.canvasSetSeq);
		dest.writeInt(this.librarySeq);
		dest.writeString(this.title);
		dest.writeInt(this.setOrder);
		dest.writeByte((byte) (free ? 1 : 0));
		dest.writeByte((byte) (owned ? 1 : 0));
		dest.writeInt(this.buyPrice);
		dest.writeByte((byte) (locked ? 1 : 0));
		dest.writeInt(this.cash);
		dest.writeInt(this.originCash);
		dest.writeInt(this.productSeq);
		dest.writeString(this.productCode);
		dest.writeString(this.label);
	}

	public int getCanvasSetSeq()
	{
		return canvasSetSeq;
	}

	public void setCanvasSetSeq(int canvasSetSeq)
	{
		this.canvasSetSeq = canvasSetSeq;
	}

	public int getLibrarySeq()
	{
		return librarySeq;
	}

	public void setLibrarySeq(int librarySeq)
	{
		this.librarySeq = librarySeq;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	public int getSetOrder()
	{
		return setOrder;
	}

	public void setSetOrder(int setOrder)
	{
		this.setOrder = setOrder;
	}

	public ArrayList<Canvas2> getItems()
	{
		if(items == null)
		{
			items = new ArrayList<>();
		}
		return items;
	}


	public MoneyType getMoneyType()
	{
		return moneyType;
	}

	public void setMoneyType(MoneyType moneyType)
	{
		this.moneyType = moneyType;
	}

	public int getBuyPrice()
	{
		return buyPrice;
	}

	public void setBuyPrice(int buyPrice)
	{
		this.buyPrice = buyPrice;
	}

	public boolean isFree()
	{
		return free;
	}

	public void setFree(boolean free)
	{
		this.free = free;
	}


	public boolean isOwned()
	{
		return owned;
	}


	public void setOwned(boolean owned)
	{
		this.owned = owned;
	}


	public int getCash()
	{
		return cash;
	}


	public void setCash(int cash)
	{
		this.cash = cash;
	}


	public int getOriginCash()
	{
		return originCash;
	}


	public void setOriginCash(int originCash)
	{
		this.originCash = originCash;
	}


	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}


	public String getProductCode()
	{
		return productCode;
	}
	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}

	public int getProductSeq()
	{
		return productSeq;
	}

	public void setProductSeq(int productSeq)
	{
		this.productSeq = productSeq;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void addItem(Canvas2 item)
	{
		this.getItems().add(item);
	}

	public int getItemCount()
	{
		// Reads the field rather than calling getItems, so counting never allocates the list.
		return (ObjectUtils.isNull(items) ? 0 : items.size());
	}

	public int countValidItems()
	{
		int count = 0;
		if(!ObjectUtils.isNull(items))
		{
			for(Canvas2 item : items)
			{
				// Only canvases with a non-null thumbnail path count; for three items where one
				// has no thumb path, the result is 2.
				if(!ObjectUtils.isNull(item.getThumbPath()))
				{
					++count;
				}
			}
		}
		return count;
	}
	
	
	public boolean needsPurchase()
	{
		// True only when the set is neither free nor owned; a free unowned set or an owned paid
		// set returns false.
		return !free && !owned;
	}
	
	public String getDisplayTitle()
	{
		if(ObjectUtils.isNull(title))
		{
			// With no title, each decimal digit of setOrder is mapped to the string resource named
			// num_ plus that digit and the pieces are joined, so setOrder 12 looks up num_1 then
			// num_2.
			String setOrderStr = String.valueOf(setOrder);
			StringBuilder noBuilder = new StringBuilder();
			for(int length = 0; length < setOrderStr.length(); ++length)
			{
				noBuilder.append(AndroidUtils.getStringByName("num_"+setOrderStr.charAt(length)));
			}
			// The joined digit text fills the no-title format string, formatted with the Korean
			// locale.
			return String.format(Locale.KOREA, AndroidUtils.getString2(R.string.canvas_set_no_title_format), noBuilder.toString());
		}
		// With a title, the title is used as a string resource name, and the format receives the
		// set order and that resolved text.
		return String.format(Locale.KOREA, AndroidUtils.getString2(R.string.canvas_set_format), setOrder, AndroidUtils.getStringByName(title));
	}
	
	public int describeContents()
	{
		return 0;
	}


	public static final Creator<CanvasSet> CREATOR = new Creator<CanvasSet>()
	{
		@Override
		public CanvasSet createFromParcel(Parcel in)
		{
			return new CanvasSet(in);
		}

		@Override
		public CanvasSet[] newArray(int size)
		{
			return new CanvasSet[size];
		}
	};
}
