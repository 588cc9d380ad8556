package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingRise extends UserRank {

    public enum RankingRiseType {
        UP,
        DOWN,
    }

    private RankingRiseType riseType;

    public RankingRise() {
    }

    public RankingRise(JSONObject item) throws JSONException {
        super(item);
        if (!item.isNull("rank_type")) {
            // Any value other than "UP" counts as DOWN. When the key is absent riseType stays
            // null, and writeToParcel then throws.
            if ("UP".equals(item.getString("rank_type"))) {
                riseType = RankingRiseType.UP;
            } else {
                riseType = RankingRiseType.DOWN;
            }
        }
    }


    protected RankingRise(Parcel in) {
        super(in);
        // Must be read after the superclass fields, in the same order writeToParcel writes them.
        this.riseType = RankingRiseType.values()[in.readInt()];
    }

    public static final Parcelable.Creator<RankingRise> CREATOR = new Parcelable.Creator<RankingRise>() {
        @Override
        public RankingRise createFromParcel(Parcel in) {
            return new RankingRise(in);
        }

        @Override
        public RankingRise[] newArray(int size) {
            return new RankingRise[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Throws NullPointerException when riseType was never set.
        out.writeInt(this.riseType.ordinal());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }
}
