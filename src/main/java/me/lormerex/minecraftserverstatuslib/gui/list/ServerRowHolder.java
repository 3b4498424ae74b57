/*
 * Ties each list row to one view type: it picks the layout to inflate and, for each type except
 * the divider, the RowBinder that fills it. The divider row (type 0) gets its gold section text
 * once at inflate time and is never bound again. The gray pinging placeholder is built when the
 * first holder is created and shared through a static field with ServerRowBinder. inflate must run
 * before bindRow or bindServer, because it creates the binder.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;

public final class ServerRowHolder {
	private final Context context;
	private final ServerListAdapter adapter;
	private final int viewType;
	private View rowView;
	private RowBinder binder;

	static String pingingText;

	public ServerRowHolder(Context context, ServerListAdapter adapter,
			int viewType) {
		this.context = context;
		this.adapter = adapter;
		this.viewType = viewType;

		// Only the first holder's context is used to resolve this string.
		if (pingingText == null) {
			pingingText = ChatFormatter.toHtml(ChatColor.GRAY
					+ context.getString(StringResources.server_status_pinging));
		}
	}

	private static int getLayoutResId(int viewType) {
		switch (viewType) {
		case 0:
			return LayoutIds.row_section;
		case 2:
			return LayoutIds.row_server_maximized;
		case 3:
			return LayoutIds.row_server_pocket;
		// Type 1 and any unknown type use the collapsed row layout.
		default:
			return LayoutIds.row_server;
		}
	}

	private RowBinder createBinder() {
		switch (viewType) {
		case 1:
			return new ServerRowBinder(rowView);
		case 2:
			return new MaximizedRowBinder(adapter, rowView);
		case 3:
			return new PocketRowBinder(rowView);
		default:
			return null;
		}
	}

	public int getViewType() {
		return viewType;
	}

	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		final int id = getLayoutResId(this.viewType);

		if (this.viewType == 0) {
			this.rowView = inflater.inflate(id, parent, false);

			// set divider text
			final TextView dividerView = this.rowView
					.findViewById(ViewIds.text);
			dividerView.setText(ChatFormatter.toSpanned(ChatColor.GOLD
					+ context
							.getString(StringResources.divider_pocket_edition)));

			// Apply custom font
			FontHelper.applyFont(dividerView);
		} else {
			this.rowView = inflater.inflate(id, parent, false);
			this.binder = this.createBinder();
		}

		return this.rowView;
	}

	public void bindRow(ServerItem server, int position) {
		if (this.viewType != 0)
			this.binder.bind(context, server, position);
	}

	public void bindServer(ServerInfo server, int position) {
		// Collapsed rows refresh only the favicon and description; every other type is rebound in
		// full.
		if (this.viewType == 1)
			((ServerRowBinder) this.binder).updateServer(context, server);
		else
			this.bindRow(server, position);
	}
}
