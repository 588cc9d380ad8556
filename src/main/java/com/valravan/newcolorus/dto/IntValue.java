/*
 * Mutable Parcelable holder for one int, parceled as that single int. The label is not stored:
 * each getLabel call passes the current value to LineInfo.getLineColorCode, so it follows any
 * setValue change.
 */
package com.valravan.newcolorus.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravan.newcolorus.info.LineInfo;

public class IntValue implements Parcelable {
    public static final Creator<IntValue> CREATOR = new Creator<IntValue>() {
        @Override
        public IntValue createFromParcel(Parcel in) {
            return new IntValue(in);
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };

    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    protected IntValue(Parcel in) {
        value = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getLabel() {
        return LineInfo.getLineColorCode(value);
    }
}
