/*
 * Asks, with no title, whether to reset a server's stats. On OK it clears the server's history,
 * saves the server list and tells the StatsActivity host to reload. The server is stored in the
 * arguments beside the message id and rebuilt in onCreateDialog, so onConfirm relies on that
 * having run first.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.activity.StatsActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class ResetStatsConfirmDialog extends ConfirmDialog {

	public static ResetStatsConfirmDialog newInstance(ServerInfo server) {
		Bundle args = createArguments(-1, StringResources.stats_reset_message);
		server.saveToBundle(args);
		
		ResetStatsConfirmDialog dialog = new ResetStatsConfirmDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	public static void display(StatsActivity activity, ServerInfo server) {
		newInstance(server).show(activity.getFragmentManager(), "ResetStatsConfirmDialog");
	}
	
	private ServerInfo server;
	
	@Override
	protected void onConfirm() {
		StatsActivity activity = (StatsActivity)getActivity();
		// The reset is stored as a null history, which is written by the save below before the
		// activity reloads.
		server.setHistory(null);
		ServerList.saveServers(activity);
		activity.reloadStats();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		server = ServerInfo.fromBundle(getActivity(), getArguments());
		return super.onCreateDialog(savedInstanceState);
	}

}
