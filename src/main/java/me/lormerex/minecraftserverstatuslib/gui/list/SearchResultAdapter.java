/*
 * Adapts paged server search results to a list with two row kinds: ordinary result rows and a
 * trailing "load more" row. setResult replaces the items with the first page, and appendResult
 * swaps the trailing placeholder for the next page. In both, a null entry is appended while more
 * pages exist. getView binds result rows through SearchResultRowHolder and reuses one load-more
 * view whose button runs the onLoadMore callback. Row holders call back into addServer and
 * isServerAdded by position.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.gui.view.LoadView;
import me.lormerex.minecraftserverstatuslib.net.search.SearchResultItem;
import me.lormerex.minecraftserverstatuslib.net.search.ServerSearchResult;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class SearchResultAdapter extends ArrayAdapter<SearchResultItem> {

    private final Context context;
    /**
     * The same list the ArrayAdapter superclass reads, so changes made here show after
     * notifyDataSetChanged.
     */
    private final List<SearchResultItem> items;

    /**
     * Run when the load-more button is pressed.
     */
    final Runnable onLoadMore;

    private ServerSearchResult result;
    /**
     * One shared view for the load-more row, created on first need and returned every time that
     * row is drawn.
     */
    private View loadMoreView;

    private SearchResultAdapter(
            Context context,
            List<SearchResultItem> items,
            Runnable onLoadMore) {
        super(context, LayoutIds.row_search, items);
        this.context = context;
        this.items = items;
        this.onLoadMore = onLoadMore;
    }

    public SearchResultAdapter(Context context, Runnable onLoadMore) {
        this(context, new ArrayList<SearchResultItem>(), onLoadMore);
    }

    private LayoutInflater getInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void addServer(int position) {
        try {
            final SearchResultItem item = getItem(position);
            final ServerAddress address = ServerAddress.parse(item.getAddress());
            // The result's name and parsed address form the new server entry.
            final ServerInfo server = new ServerInfo(item.getName(), address);

            if (ServerList.addServer(context, server)) {
                // The server is queried right away only when addServer reports it was added;
                // otherwise the failure toast is shown.
                QueryScheduler.submit(context, null, server);

                UiUtils.showToast(context, StringResources.toast_search_server_added);
            } else {
                UiUtils.showToast(context, StringResources.toast_add_server_failed);
            }
        } catch (Exception e) {
            // Any failure, such as an address that does not parse, is only logged, and no toast
            // appears.
            e.printStackTrace();
        }
    }

    boolean isServerAdded(int position) {
        boolean added;

        try {
            added = ServerList.hasServer(context, getItem(position).getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            // When the check itself fails, the row counts as already added, which disables its add
            // button.
            added = true;
        }

        return added;
    }

    public void setResult(ServerSearchResult result) {
        this.result = result;
        this.items.clear();

        // A failed result leaves the list empty, with no load-more row.
        if (!result.isFailed()) {
            if (result.getItems() != null) this.items.addAll(result.getItems());
            // a null entry stands for the "load more" row
            if (result.hasNextPage()) this.items.add(null);
        }

        notifyDataSetChanged();
    }

    public void appendResult(ServerSearchResult result) {
        this.result = result;
        // Drops the trailing null placeholder left by the previous page before adding the new
        // items, so this expects the list to end with that placeholder.
        this.items.remove(this.items.size() - 1);

        if (result.getItems() != null) this.items.addAll(result.getItems());
        if (result.hasNextPage()) this.items.add(null);

        notifyDataSetChanged();
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Parsed as (result present and without a next page) or (not the last position), either
        // giving type 0; type 1 is only the last position while there is no result or more pages
        // remain. For example, with three results plus a placeholder and hasNextPage true,
        // position 3 is type 1 and positions 0 to 2 are type 0.
        if (result != null && !result.hasNextPage() || position != items.size() - 1) return 0;
        else return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final int type = getItemViewType(position);

        if (type == 0) {
            final SearchResultRowHolder holder;

            // A recycled view tagged with the Integer 1 is the load-more view, so a fresh result
            // row is inflated instead of reusing it.
            if (view == null || view.getTag() == Integer.valueOf(1)) {
                view = getInflater().inflate(LayoutIds.row_search, parent, false);
                holder = new SearchResultRowHolder(context, this, view);
            } else if (view.getTag() == null) holder = new SearchResultRowHolder(context, this, view);
            else holder = (SearchResultRowHolder) view.getTag();

            // super.getItem reads the same shared list by position.
            holder.bind(position, super.getItem(position));
            // Keeping the holder on the view lets a later recycled call take the last branch and
            // skip the view lookups.
            view.setTag(holder);
        } else if (type == 1) {
            boolean initView = false;

            if (loadMoreView == null) {
                loadMoreView = getInflater().inflate(LayoutIds.row_search_load_more, parent, false);
                loadMoreView.setTag(Integer.valueOf(1));

                initView = true;
            }

            final ViewFlipper flipper = loadMoreView.findViewById(ViewIds.more_flipper);
            // Each time the row is shown it flips back to the button child, undoing the loading
            // child selected by an earlier click.
            flipper.setDisplayedChild(0);

            // The click listener is attached only once, when the shared view is first inflated.
            if (initView) {
                final Button button = loadMoreView.findViewById(ViewIds.button_search_more);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Switches to the loading child before asking for the next page.
                        flipper.setDisplayedChild(1);
                        onLoadMore.run();
                    }
                });
            }

            final LoadView loadView = loadMoreView.findViewById(ViewIds.text_search_loading);
            loadView.startLoading();

            view = loadMoreView;
        }

        return view;
    }

}
