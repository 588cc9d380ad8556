/*
 * Represents one news entry, built either from a server JSON object or from a Parcel. The JSON
 * constructor sets each field only when its key is present and not null, and parses an embedded
 * PackageProduct only for EVENT news. It then asks GameDatabase whether this seq has already been
 * checked, which sets the read flag. writeToParcel and the Parcel constructor must keep the same
 * field order: event, type, seq, the six strings, then read.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.info.NewsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class News implements Parcelable {

    private PackageProduct event;
    private int seq;
    private NewsInfo.NewsType type;
    private String title;
    private String content;
    private String imagePath;
    private String regDate;
    private String expiredDate;
    private boolean read;
    private String webUrl;

    public News() {
    }

    public News(JSONObject json) throws JSONException {

        AppLog.error("News : " + json);

        // A missing or null key leaves the field at its default: 0 for seq, and null for type and
        // for the strings.
        if (!json.isNull("news_seq")) {
            this.seq = json.getInt("news_seq");
        }

        if (!json.isNull("news_type")) {
            int typeInt = json.getInt("news_type");
            // An index past the last NewsType constant leaves type null, and a null type also
            // skips the event parsing below.
            if (typeInt < NewsInfo.NewsType.values().length) {
                this.type = NewsInfo.NewsType.values()[typeInt];
            }
        }

        // This check has to come after the type lookup above. The PackageProduct is read from the
        // same JSON object as the news entry.
        if (this.type == NewsInfo.NewsType.EVENT) {
            this.event = new PackageProduct(json);
        }

        if (!json.isNull("title")) {
            this.title = json.getString("title");
        }

        if (!json.isNull("content")) {
            this.content = json.getString("content");
        }

        if (!json.isNull("image_path")) {
            this.imagePath = json.getString("image_path");
        }

        if (!json.isNull("reg_date")) {
            this.regDate = json.getString("reg_date");
        }

        if (!json.isNull("expired_date")) {
            this.expiredDate = json.getString("expired_date");
        }

        if (!json.isNull("web_url")) {
            this.webUrl = json.getString("web_url");
        }

        // A database failure is printed and swallowed, which leaves read false. When news_seq was
        // absent, the lookup uses seq 0.
        try {
            GameDatabase db = GameDatabase.getInstance();
            this.read = db.isNewsChecked(this.seq);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    protected News(Parcel in) {
        this.event = in.readParcelable(PackageProduct.class.getClassLoader());
        // writeToParcel writes 0 for a null type, so a null type is restored as the first NewsType
        // constant.
        this.type = NewsInfo.NewsType.values()[in.readInt()];
        this.seq = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.imagePath = in.readString();
        this.regDate = in.readString();
        this.expiredDate = in.readString();
        this.webUrl = in.readString();
        // read is stored as one byte: 1 for true and 0 for false.
        this.read = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A placeholder PackageProduct is written when event is null, so after unparcelling event is
        // never null.
        if (!ObjectUtils.isNull(this.event)) {
            dest.writeParcelable(this.event, flags);
        } else {
            dest.writeParcelable(new PackageProduct(), flags);
        }

        if(!ObjectUtils.isNull(this.type)) {
            dest.writeInt(this.type.ordinal());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(this.seq);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.imagePath);
        dest.writeString(this.regDate);
        dest.writeString(this.expiredDate);
        dest.writeString(this.webUrl);
        dest.writeByte((byte) (this.read ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public PackageProduct getEvent() {
        return event;
    }

    public String getContent() {
        return content;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object; the database flag read by the JSON constructor is not updated
     * here.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public int getSeq() {
        return seq;
    }

    public NewsInfo.NewsType getType() {
        return type;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
