/*
 * Holds a palette's colors, price and ownership data, built from server JSON, rebuilt from a
 * Parcel, or filled through setters. Whether it can be used and how long remains are worked out
 * against the MyUser singleton's passes and TimerInfo's elapsed time. Enum fields travel as
 * ordinals in both JSON and parcels, so writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.valravan.newcolorus.dto.palette;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TimerInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Palette implements Parcelable{

    // 기본
    private int seq;
    private String title;
    private PaletteColorType colorType;
    /**
     * Starts empty; the JSON constructor never fills it, so colors arrive only through addWork or
     * a parcel.
     */
    private ArrayList<WorkColor> works = new ArrayList<WorkColor>();

    // 사용 가능 여부
    private boolean free;
    private String buyDate;
    private String expiredDate;
    private int expiredSecond;

    // 결제 관련
    private int infBuyPrice;
    private int buyPrice;
    private MoneyInfo.MoneyType infMoneyType;
    private MoneyInfo.MoneyType moneyType;

    // 이미지
    private boolean owned;
    private String imagePath;

    @Override
    public String toString() {
        // Uses getWorks so a null list is counted as zero colors.
        return "Palette("+ seq+") : "+ title +" (color-"+ getWorks().size()+"개)";
    }

    public Palette() {
    }

    /**
     * Every key is optional: a missing or JSON-null key leaves the field at its default. Enum
     * fields are indexed by ordinal, so a number outside the enum's range throws
     * ArrayIndexOutOfBoundsException, not JSONException.
     */
    public Palette(JSONObject data) throws JSONException {

        AppLog.error("palette data : "+ data);

        if(!data.isNull("palette_seq")) {
            seq = data.getInt("palette_seq");
        }
        if(!data.isNull("title")) {
            title = data.getString("title");
        }
        if(!data.isNull("color_type")) {
            colorType = PaletteColorType.values()[data.getInt("color_type")];
        }

        // 사용 가능 여부
        if(!data.isNull("is_free")) {
            // Only the value 1 means free; any other number gives false.
            free = data.getInt("is_free") == 1;
        }
        if(!data.isNull("buy_date")) {
            buyDate = data.getString("buy_date");
        }
        if(!data.isNull("expired_date")) {
            expiredDate = data.getString("expired_date");
        }
        if(!data.isNull("expired_second")) {
            expiredSecond = data.getInt("expired_second");
        }

        // 결제 관련
        if(!data.isNull("buy_price")) {
            buyPrice = data.getInt("buy_price");
        }
        if(!data.isNull("money_type")) {
            moneyType = MoneyInfo.MoneyType.values()[data.getInt("money_type")];
        }

        // 이미지
        if(!data.isNull("have_yn")) {
            // Only the exact string "Y" marks the palette as owned.
            owned = "Y".equals(data.getString("have_yn"));
        }
        if(!data.isNull("image_path")) {
            imagePath = data.getString("image_path");
        }

        if(!data.isNull("inf_money_type")) {
            infMoneyType = MoneyInfo.MoneyType.values()[data.getInt("inf_money_type")];
        }
        if(!data.isNull("inf_buy_price")) {
            infBuyPrice = data.getInt("inf_buy_price");
        }
    }

    ////// parcelable
    public static final Creator<Palette> CREATOR = new Creator<Palette>() {
        @Override
        public Palette createFromParcel(Parcel in) {
            return new Palette(in);
        }

        @Override
        public Palette[] newArray(int size) {
            return new Palette[size];
        }
    };

    /**
     * Reads must follow writeToParcel field for field; reordering one side without the other
     * shifts every later value.
     */
    protected Palette(Parcel in) {
        works = in.createTypedArrayList(WorkColor.CREATOR);

        // Null enums were written as 0, so they come back as the first constant, e.g. a null
        // colorType returns as COLOR.
        moneyType = MoneyInfo.MoneyType.values()[in.readInt()];
        colorType = PaletteColorType.values()[in.readInt()];
        free = in.readByte() != 0;

        seq = in.readInt();
        expiredSecond = in.readInt();
        buyPrice = in.readInt();

        title = in.readString();
        buyDate = in.readString();
        expiredDate = in.readString();

        owned = in.readByte() != 0;
        imagePath = in.readString();

        infMoneyType = MoneyInfo.MoneyType.values()[in.readInt()];
        infBuyPrice = in.readInt();
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The list goes first because the Parcel constructor reads it first.
        dest.writeTypedList(works);

        // Null is written as ordinal 0, since a parcel int cannot carry null.
        if(!isNull(moneyType)) {
            dest.writeInt(moneyType.ordinal());
        } else {
            dest.writeInt(0);
        }

        if(!isNull(colorType)) {
            dest.writeInt(colorType.ordinal());
        } else {
            dest.writeInt(0);
        }

        // Booleans travel as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (free ? 1 : 0));

        dest.writeInt(seq);
        dest.writeInt(expiredSecond);
        dest.writeInt(buyPrice);

        dest.writeString(title);
        dest.writeString(buyDate);
        dest.writeString(expiredDate);

        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeString(imagePath);

        if(!isNull(infMoneyType)) {
            dest.writeInt(infMoneyType.ordinal());
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(infBuyPrice);
    }

    ////////////////// getter setter -------------------------------------↓↓
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getExpiredSecond() {
        return expiredSecond;
    }

    public void setExpiredSecond(int expiredSecond) {
        this.expiredSecond = expiredSecond;
    }

    public ArrayList<WorkColor> getWorks() {

        // Replaces a null list, for example one rebuilt from a parcel that was written with a null
        // list, so callers always get a list.
        if(works == null) {
            works = new ArrayList<>();
        }
        return works;
    }

    public PaletteColorType getColorType() {
        return colorType;
    }

    public void setColorType(PaletteColorType colorType) {
        this.colorType = colorType;
    }

    public int getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(int buyPrice) {
        this.buyPrice = buyPrice;
    }

    public MoneyInfo.MoneyType getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(MoneyInfo.MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getInfBuyPrice() {
        return infBuyPrice;
    }

    public void setInfBuyPrice(int infBuyPrice) {
        this.infBuyPrice = infBuyPrice;
    }

    public MoneyInfo.MoneyType getInfMoneyType() {
        return infMoneyType;
    }

    public void setInfMoneyType(MoneyInfo.MoneyType infMoneyType) {
        this.infMoneyType = infMoneyType;
    }




    /**
     * Returns null instead of throwing when the index is at or past the end of the list.
     */
    public WorkColor getWork(int index) {
        if(!isNull(getWorks()) && index < getWorks().size()) {
            return getWorks().get(index);
        } else {
            return null;
        }
    }

    /**
     * Appends with no duplicate check or size limit; MyPalette replaces this with a capped
     * version.
     */
    public void addWork(WorkColor closeMarker) {
        if(isNull(works) || isNull(closeMarker)){
            return;
        }
        works.add(closeMarker);
    }






    /**
     * Checks run in order: a free palette returns false first; then the all-palettes pass; then
     * the pass for this palette's color type; finally ownership.
     */
    public boolean isUsable() {
        if(isFree()) {
            return false;
        }

        // 전체 팔레트 사용권
        if(MyUser.getInstance().isColorFreeValid()){
            return true;
        }

        // 단색 팔레트 사용권 or 이미지 무늬 팔레트 사용권
        if(colorType == PaletteColorType.COLOR
                && MyUser.getInstance().isNormalColorFreeValid()){
            return true;
        }
        if(colorType == PaletteColorType.IMAGE_PATTERN
                && MyUser.getInstance().isPatternColorFreeValid()) {
            return true;
        }

        if(isOwned()) {
            // An owned palette with no expiry date is usable with no time limit; with a date it is
            // usable until isExpiredNow reports true.
            return isNull(getExpiredDate()) || !isExpiredNow();
        }

        return false;
    }

    public boolean isExpiredNow() {
        // Starts as true, so if DateInfo.isAfter throws, the palette is treated as expired.
        boolean expired = true;
        try {
            expired = DateInfo.isAfter(TimerInfo.getElapsedTime(), expiredDate);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if(expired) {
            // already expired
            return true;
        } else {
            return false;
        }
    }

    /**
     * The target time is chosen by which date is set, not by whether it is still valid: the
     * all-palettes pass date first, then the date for this color type, then this palette's own
     * expiredDate; with none of them set, the result is 0.
     */
    public int getRemainingSeconds() {
        int remainingSeconds = 0;

        String targetTime = null;
        if(!isNull(MyUser.getInstance().getColorFreeExpiredDate())) {
            targetTime = MyUser.getInstance().getColorFreeExpiredDate();
        } else if(colorType == PaletteColorType.COLOR
                && !isNull(MyUser.getInstance().getNormalColorFreeExpiredDate())) {
            targetTime = MyUser.getInstance().getNormalColorFreeExpiredDate();
        } else if(colorType == PaletteColorType.IMAGE_PATTERN
                && !isNull(MyUser.getInstance().getPatternColorFreeExpiredDate())) {
            targetTime = MyUser.getInstance().getPatternColorFreeExpiredDate();
        } else if(!isNull(expiredDate)) {
            targetTime = expiredDate;
        } else {
            return remainingSeconds;
        }

        try {
            // The long difference is cast to int; if the call throws, the result stays 0.
            remainingSeconds = (int)DateInfo.timeDifference(TimerInfo.getElapsedTime(), targetTime, DateInfo.TimeType.SEC);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // A negative difference is clamped, e.g. -30 becomes 0, so callers never see a negative
        // count.
        if(remainingSeconds < 0) {
            remainingSeconds = 0;
        }

        return remainingSeconds;
    }

    public boolean isMyPalette() {
        return false;
    }

    public String getDisplayTitle() {
        // The title is used as a string resource name, e.g. "palette_my_palette" for MyPalette.
        return AndroidUtils.getStringByName(title);
    }

    public String getBackgroundPath() {
        // Builds a relative path under "palette/bg/" from imagePath.
        return "palette/bg/"+imagePath;
    }

    /**
     * Constant order is the ordinal stored in JSON color_type and in parcels, so reordering the
     * constants changes how stored data is decoded.
     */
    public enum PaletteColorType {
        COLOR,
        IMAGE_PATTERN
    }
}
