/*
 * Backs the drag-sortable server list with one flat list: saved servers from ServerList followed
 * by LanScanner results, rebuilt in notifyDataSetChanged. When LAN results exist, a divider row
 * sits at sectionPosition and shifts every later list position by one, so getServer maps list
 * positions back to data positions. Each row view carries a ServerRowHolder tag that picks the
 * layout and binder for its view type. The adapter also hands out shared click listeners for
 * stats, ping toggling and the popup menu, and saves the new order when a row is dropped.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.gui.ServerPopupMenu;
import me.lormerex.minecraftserverstatuslib.gui.activity.MainActivityLib;
import me.lormerex.minecraftserverstatuslib.gui.activity.StatsActivity;
import me.lormerex.minecraftserverstatuslib.net.ping.ServerPinger;
import me.lormerex.minecraftserverstatuslib.net.ping2.LanScanner;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class ServerListAdapter extends ArrayAdapter implements DragSortListView.DropListener {
	final Context context;
	final MainActivityLib activity;
	private final ListView listView;
	private final ArrayList<ServerItem> servers;
	private LayoutInflater inflater;
	private int sectionPosition = -1;

	public ServerListAdapter(MainActivityLib activity, ListView listView, ArrayList<ServerItem> servers) {
		super(activity.getBaseContext(), LayoutIds.row_server, servers);
		this.context = super.getContext();
		this.activity = activity;
		this.listView = listView;
		this.servers = servers;
	}

	/**
	 * When the parent is not a DragSortItemView but the item view is, its first child is returned, so holders and
	 * tags are read from that child.
	 */
	private View unwrapView(View itemView, ViewGroup parent) {
		// A parent that is itself a DragSortItemView means the given view is already the inner
		// row, so it is returned unchanged.
		return parent != null && parent instanceof DragSortItemView ? itemView
				: itemView != null && itemView instanceof DragSortItemView ? ((DragSortItemView) itemView)
						.getChildAt(0) : itemView;
	}

	private int toDataPosition(int listPosition) {
		// Example: with the divider at 3, list position 5 maps to data position 4, while positions
		// up to 3 are unchanged.
		if (sectionPosition == -1 || listPosition <= sectionPosition)
			return listPosition;
		else
			return listPosition - 1;
	}

	private LayoutInflater getInflater() {
		if (inflater == null)
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater;
	}

	public int getSectionPosition() {
		return sectionPosition;
	}

	public ServerItem getServer(int position) {
		position = toDataPosition(position);
		final int normalCount = ServerList.getServers(context).size();
		// Data positions below the saved-server count read ServerList; the rest index LanScanner
		// results. For example, with 3 saved servers, data position 4 is LAN result 1; positions
		// outside the results, or no results at all, give null.
		if (position >= normalCount) {
			if ((LanScanner.getResults() == null)
					|| ((position - normalCount < 0) || (position - normalCount >= LanScanner
							.getResults().size())))
				return null;
			else
				return LanScanner.getResults().get(position - normalCount);
		} else
			return ServerList.getServers(context).get(position);
	}

	public void updateServerView(ServerInfo server) {
		final int firstPosition = this.listView.getFirstVisiblePosition();
		final int lastPosition = this.listView.getLastVisiblePosition();
		final int index = ServerList.getServers(context).indexOf(server);

		if (index >= firstPosition || index <= lastPosition) {
			final View view = this.unwrapView(this.listView.getChildAt(index
					- firstPosition), this.listView);

			// A view with no holder tag is rebuilt through getView; otherwise its holder refreshes
			// the row in place through bindServer.
			if (view != null)
				if (view.getTag() == null)
					this.getView(index, view, this.listView);
				else
					((ServerRowHolder) view.getTag())
							.bindServer(server, index);
		}
	}

	@Override
	public void drop(int from, int to) {
		// A drop onto the same position is ignored; otherwise the move is saved at once, and
		// notifyDataSetChanged rebuilds the flat list from ServerList.
		if (from != to) {
			ServerList.moveServer(context, from, to);
			ServerList.saveServers(context);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list consult isEnabled per row, and that disables only the
		// divider row.
		return false;
	}

	public View.OnClickListener getToggleClickListener() {
		return toggleListener;
	}

	public void scrollToServer(ServerInfo server) {
		if (server != null) {
			final int position = this.servers.indexOf(server);
			if (position != -1)
				this.listView.smoothScrollToPosition(position);
		}
	}

	public View.OnClickListener getStatsClickListener() {
		return statsListener;
	}

	public View.OnClickListener getPopupClickListener() {
		return popupListener;
	}

	public void dismissPopup() {
		if (popup != null)
			popup.dismiss();
	}

	@Override
	public int getCount() {
		// One extra slot is added for the divider row when LAN results exist; servers already
		// holds the LAN entries.
		return sectionPosition != -1 ? servers.size() + 1 : servers.size();
	}

	@Override
	public Object getItem(int position) {
		return getServer(position);
	}

	@Override
	public long getItemId(int position) {
		final ServerItem server = getServer(position);
		// The id comes from the item's hash; a position with no item gets 0.
		return server == null ? 0 : server.getHash();
	}

	@Override
	public int getItemViewType(int position) {
		// View types are 0 for the divider, 1 for a collapsed saved server, 2 for an expanded or
		// missing one, and 3 for any row after the divider.
		if (position == sectionPosition)
			return 0;

		if (sectionPosition != -1 && position >= sectionPosition)
			return 3;
		else {
			// Before the divider, the item comes from ServerList or is null.
			final ServerInfo server = (ServerInfo) getServer(position);
			if (server == null || server.isExpanded())
				return 2;
			else
				return 1;
		}
	}

	@Override
	public View getView(int position, final View scrapView,
			final ViewGroup parent) {
		final int viewType = getItemViewType(position);
		ServerRowHolder holder;
		View view = this.unwrapView(scrapView, parent);

		// A recycled view without a holder tag, or whose holder was built for a different view
		// type, is replaced by a freshly inflated row with a new holder.
		if (view == null || view.getTag() == null) {
			holder = new ServerRowHolder(context, this, viewType);
			view = holder.inflate(getInflater(), parent);
			view.setTag(holder);
		} else {
			holder = (ServerRowHolder) view.getTag();

			// Check that scrapView is of the right type
			if (viewType != holder.getViewType()) {
				holder = new ServerRowHolder(context, this, viewType);
				view = holder.inflate(getInflater(), parent);
				view.setTag(holder);
			}
		}

		holder.bindRow(getServer(position), position);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four values getItemViewType returns, 0 to 3.
		return 4;
	}

	@Override
	public boolean isEnabled(int position) {
		return position != sectionPosition;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void notifyDataSetChanged() {
		// Rebuilds in place the list object that was passed to the ArrayAdapter constructor. With
		// LAN results, sectionPosition becomes the saved-server count; for example, 3 saved
		// servers put the divider at list position 3.
		servers.clear();
		servers.addAll(ServerList.getServers(context));
		// add lan servers entries
		if (LanScanner.getResults() != null
				&& LanScanner.getResults().size() > 0) {
			servers.addAll(LanScanner.getResults());
			sectionPosition = ServerList.getServers(context).size();
		} else
			sectionPosition = -1;

		// Runs last so the list redraws with both the new contents and the new sectionPosition.
		super.notifyDataSetChanged();
	}

	/**
	 * The most recently shown popup, kept so dismissPopup can close it.
	 */
	ServerPopupMenu popup;

	private final View.OnClickListener statsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listeners expect the clicked view's tag to hold the row's ServerInfo.
			final ServerInfo server = (ServerInfo) v.getTag();
			final Intent intent = new Intent(context, StatsActivity.class);
			// StatsActivity receives the server by its id under the serverId extra.
			intent.putExtra("serverId", server.getId());
			activity.startActivity(intent);
		}
	};

	private final View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ServerInfo server = (ServerInfo) v.getTag();
			v.setEnabled(!ServerPinger.pingServer(context, activity,
					server, true));
		}
	};

	private final View.OnClickListener popupListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Building the menu is deferred until after the click is handled, and the previous
			// popup is dismissed before the new one replaces it.
			v.post(new Runnable() {
				public void run() {
					final ServerInfo server = (ServerInfo) v.getTag();
					dismissPopup();
					popup = new ServerPopupMenu(activity, v, server);
					popup.show();
				}
			});
		}
	};
}
