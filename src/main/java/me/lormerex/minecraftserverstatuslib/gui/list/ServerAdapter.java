/*
 * Lists saved servers filtered by whether a widget already exists for each, and tracks one
 * selected position. Every notifyDataSetChanged call re-reads the server list and rebuilds the
 * adapter contents, so selection changes and outside changes both go through the same refresh.
 * getView binds each row through a ServerInfoHolder cached in the row's tag.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.widget.BaseWidget;

public final class ServerAdapter extends ArrayAdapter<ServerInfo> {

    private final Context context;
    /**
     * True keeps only servers that have a widget and false keeps only those without one, so no
     * value shows every server.
     */
    private final boolean activatedOnly;
    private boolean updating = false;

    private ArrayList<ServerInfo> servers;
    /**
     * A value of -1 means nothing is selected, and getSelectedServer then returns null.
     */
    private int selectedPosition = -1;

    public ServerAdapter(Context context, boolean activatedOnly) {
        super(context, LayoutIds.row_server_simple);
        this.context = context;
        this.activatedOnly = activatedOnly;
        // Loads the initial list; context and activatedOnly must be assigned before this line
        // because the refresh reads both.
        notifyDataSetChanged();
    }

    private static ArrayList<ServerInfo> filterServers(Context context, boolean activated) {
        ArrayList<ServerInfo> filtered = new ArrayList<>();
        for (ServerInfo server : ServerList.getServers(context)) {
            // This is a strict match against the flag, so with activated false a server that has a
            // widget is dropped.
            if (BaseWidget.hasWidgetFor(context, server) == activated) {
                filtered.add(server);
            }
        }
        return filtered;
    }

    public ServerInfo getSelectedServer() {
        return selectedPosition == -1 ? null : servers.get(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The refresh refilters the servers, so the stored position indexes the newly built list.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerInfoHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.row_server_simple, parent, false);
            holder = new ServerInfoHolder(convertView);
        } else {
            // A recycled view without a tag gets a fresh holder, which stores itself in the tag
            // for later reuse.
            holder = convertView.getTag() == null ? new ServerInfoHolder(convertView) : (ServerInfoHolder) convertView.getTag();
        }
        holder.bind(servers.get(position));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // By default, ArrayAdapter's clear() and add() call notifyDataSetChanged themselves, which
        // lands back in this override; the flag turns those nested calls into no-ops so the list
        // is not refiltered on every add.
        if (!updating) {
            updating = true;
            // Collect servers
            servers = filterServers(context, activatedOnly);
            // Add servers
            clear();
            for (ServerInfo server : servers) {
                add(server);
            }
            // Observers get a single notification once the rebuild is complete.
            super.notifyDataSetChanged();
            updating = false;
        }
    }

}
