/*
 * Immutable parcelable stock descriptor. writeToParcel writes name, code, type and selfSelected,
 * and CREATOR reads them back in that same order.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock handed to the stock screen (Bundle key "stock_vo").
 */
public class StockVo implements Parcelable {
    public final String name;
    // market prefix + code, e.g. "SH600000"
    public final String code;
    public final int type;
    // in the user's watchlist
    public final boolean selfSelected;

    public StockVo(String name, String code, int type, boolean selfSelected) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.selfSelected = selfSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        // selfSelected is sent as 1 or 0, and reading maps any non-zero value back to true.
        dest.writeInt(selfSelected ? 1 : 0);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the two readString calls give name and
            // then code, matching the write order. Reordering the fields on only one side would
            // swap them.
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() != 0);
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}
