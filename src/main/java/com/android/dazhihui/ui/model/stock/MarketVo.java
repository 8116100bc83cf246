/*
 * Immutable parcelable descriptor of a market or plate list. writeToParcel writes the fields one
 * by one, and CREATOR rebuilds the object by reading them back in the same order.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market or plate list handed to a list page (Bundle key "market_vo").
 */
public class MarketVo implements Parcelable {
    public final String name;
    // the entry opens a menu of lists rather than one list
    public final boolean isMenu;
    // the list opens expanded
    public final boolean isExpand;
    // list id; -100 = the whole list
    public final int id;

    public MarketVo(String name, boolean isMenu, boolean isExpand, int id) {
        this.name = name;
        this.isMenu = isMenu;
        this.isExpand = isExpand;
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Booleans travel as the ints 1 or 0, and the read side treats any non-zero value as true.
        // The write order (name, isMenu, isExpand, id) must match the read order in
        // createFromParcel.
        dest.writeInt(isMenu ? 1 : 0);
        dest.writeInt(isExpand ? 1 : 0);
        dest.writeInt(id);
    }

    public static final Creator<MarketVo> CREATOR = new Creator<MarketVo>() {
        @Override
        public MarketVo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readInt calls return isMenu,
            // isExpand and id in the order they were written.
            return new MarketVo(in.readString(), in.readInt() != 0, in.readInt() != 0, in.readInt());
        }

        @Override
        public MarketVo[] newArray(int size) {
            return new MarketVo[size];
        }
    };
}
