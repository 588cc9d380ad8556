/*
 * Holds one filter entry from the server: its seq, title, price and currency, free and owned
 * flags, usage count, image paths and sort order. It is built from JSON or through setters and
 * does not implement Parcelable. filterType is never read from JSON, so it stays null until
 * setFilterType is called.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.info.FilterInfo.FilterType;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {
	
	private FilterType		filterType;
	private int				filterSeq		= 0;
	private boolean			free			= false;		// 무료 여부
	private int				buyPrice		= 0;			// 판매가
	private MoneyType		moneyType;
	private int				userExpiredCount = 0;			// 사용자 사용수
	private boolean			owned 			= false;	// 보유 여부
	
	private int				filterOrder		= 0;		// 정렬순서
	private String			title;							// 제목
	private String			imagePath;
	private String			imageThumb;
	
	public Filter()
	{
		
	}
	
	public Filter(JSONObject jo) throws JSONException
	{
		// Logs the raw JSON at error level on every construction.
		AppLog.error("Filter : " + jo);
		if(!jo.isNull("filter_seq"))		filterSeq = jo.getInt("filter_seq");
		if(!jo.isNull("title"))				title = jo.getString("title");
		// Only the value 1 marks the filter free, and below only the exact string "Y" marks it
		// owned; any other value leaves the flag false.
		if(!jo.isNull("is_free"))			free = (jo.getInt("is_free")==1);
		if(!jo.isNull("have_yn"))			owned = ("Y".equals(jo.getString("have_yn")));
		if(!jo.isNull("buy_price"))			buyPrice = jo.getInt("buy_price");
		// The integer indexes MoneyType.values() directly, so an index past the last constant
		// throws ArrayIndexOutOfBoundsException instead of a JSONException.
		if(!jo.isNull("money_type"))		moneyType = MoneyType.values()[jo.getInt("money_type")];
		if(!jo.isNull("user_expired_cnt"))	userExpiredCount = jo.getInt("user_expired_cnt");
		if(!jo.isNull("image_path"))		imagePath = jo.getString("image_path");
		if(!jo.isNull("image_thumb"))		imageThumb = jo.getString("image_thumb");
		if(!jo.isNull("filter_order"))		filterOrder= jo.getInt("filter_order");
	}

	public FilterType getFilterType() {
		return filterType;
	}

	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFilterSeq() {
		return filterSeq;
	}

	public void setFilterSeq(int filterSeq) {
		this.filterSeq = filterSeq;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public int getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(int buyPrice) {
		this.buyPrice = buyPrice;
	}

	public MoneyType getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(MoneyType moneyType) {
		this.moneyType = moneyType;
	}

	public int getUserExpiredCount() {
		return userExpiredCount;
	}

	public void setUserExpiredCount(int userExpiredCount) {
		this.userExpiredCount = userExpiredCount;
	}
		
	public int getFilterOrder() {
		return filterOrder;
	}

	public void setFilterOrder(int filterOrder) {
		this.filterOrder = filterOrder;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageThumb() {
		return imageThumb;
	}

	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}

}
