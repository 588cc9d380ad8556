/*
 * Extends UserRank with an up or down ranking direction, read from JSON after the superclass has
 * parsed the same object. In a Parcel it writes UserRank's data first and the direction last. The
 * Parcel constructor reads them in that order, so super(in) must run before riseType is read.
 */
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
            // null, and writeToParcel writes -1 for it.
            if ("UP".equals(item.getString("rank_type"))) {
                riseType = RankingRiseType.UP;
            } else {
                riseType = RankingRiseType.DOWN;
            }
        }
    }


    protected RankingRise(Parcel in) {
        super(in);
        int type = in.readInt();
        // -1 maps back to null; any other value is an ordinal, 0 for UP and 1 for DOWN.
        this.riseType = type == -1 ? null : RankingRiseType.values()[type];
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
        // Writes -1 when riseType was never set.
        out.writeInt(this.riseType == null ? -1 : this.riseType.ordinal());
    }

    @Override
    public int describeContents() {
        // Defers to UserRank, since riseType adds only a plain int to the parcel.
        return super.describeContents();
    }
}
