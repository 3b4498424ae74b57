/*
 * Outcome of one server-list search: a failure flag, whether more pages exist, and the parsed
 * items, with a null list for a failed search. The fields are final. It is Parcelable so Android
 * can pass it between components, and its parcel layout is two flag bytes followed by the typed
 * item list.
 */
package me.lormerex.minecraftserverstatuslib.net.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ServerSearchResult implements Parcelable {
    public static final Parcelable.Creator<ServerSearchResult> CREATOR = new Parcelable.Creator<ServerSearchResult>() {
        @Override
        public ServerSearchResult createFromParcel(Parcel source) {
            return new ServerSearchResult(source);
        }

        @Override
        public ServerSearchResult[] newArray(int size) {
            return new ServerSearchResult[size];
        }
    };

    private final boolean failed, hasNextPage;
    private final List<SearchResultItem> items;

    /**
     * Reads the fields in the same order writeToParcel writes them and fills a fresh list from the
     * typed entries.
     */
    ServerSearchResult(Parcel in) {
        failed = in.readByte() != 0;
        hasNextPage = in.readByte() != 0;
        items = new ArrayList<>();
        in.readTypedList(items, SearchResultItem.CREATOR);
    }

    public ServerSearchResult(boolean failed, boolean hasNextPage, List<SearchResultItem> items) {
        this.failed = failed;
        this.hasNextPage = hasNextPage;
        this.items = items;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public List<SearchResultItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (failed? 1 : 0));
        dest.writeByte((byte) (hasNextPage? 1 : 0));
        dest.writeTypedList(this.items);
    }
}
