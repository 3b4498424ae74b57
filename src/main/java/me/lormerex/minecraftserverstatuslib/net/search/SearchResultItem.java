/*
 * One parsed server row of a list site page, able to cross Android component boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor keep the same order: id, rank, name,
 * address, online, max, then success as a single byte. A Parcel is read back in the order it was
 * written, so changing one without the other shifts every later field. CREATOR rebuilds items
 * through that constructor and makes arrays of the requested size.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One server row of a list site page, as parsed by SearchTask.parseServerRows.
 */
public final class SearchResultItem implements Parcelable {
    public static final Parcelable.Creator<SearchResultItem> CREATOR = new Parcelable.Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel source) {
            return new SearchResultItem(source);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };

    /**
     * id and success are only stored and parcelled; no getter exposes them.
     */
    private final int id, rank;
    private final String name, address;
    private final int online, max;
    private final boolean success;

    SearchResultItem(Parcel in) {
        id = in.readInt();
        rank = in.readInt();
        name = in.readString();
        address = in.readString();
        online = in.readInt();
        max = in.readInt();
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        success = in.readByte() != 0;
    }

    public SearchResultItem(int id, int rank, String name, String address, int online, int max, boolean success) {
        this.id = id;
        this.rank = rank;
        this.name = name;
        this.address = address;
        this.online = online;
        this.max = max;
        this.success = success;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPlayers() {
        return online;
    }

    public int getMaxPlayers() {
        return max;
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(rank);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(online);
        dest.writeInt(max);
        dest.writeByte((byte) (success? 1 : 0));
    }
}
