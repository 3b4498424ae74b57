package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class RenameServerDialog extends InputDialog {

	public static RenameServerDialog newInstance(ServerInfo server) {
		// The field starts filled with the current name.
		Bundle args = createArguments(StringResources.dialog_server_rename, 0, 0, null, 0, server.getName(), StringResources.dialog_server_rename_hint);
		server.saveToBundle(args);
		
		RenameServerDialog dialog = new RenameServerDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	public static void display(ServerInfo server, Activity activity) {
		newInstance(server).show(activity.getFragmentManager(), "RenameServerDialog");
	}
	
	private ServerInfo server;
	private Context context;
	
	@Override
	protected void onInputSubmitted(String input) {
		// Nothing is changed if no server could be rebuilt from the arguments, or for a blank name
		// (null), which would leave the server nameless.
		if (server != null && input != null) {
			server.setName(input);
			
			// The list is saved before views are refreshed. A query is
			// rescheduled only when the server updates at all.
			ServerList.saveServers(context);
			server.refreshViews(context);
			if (server.getUpdateInterval(context) != -1)
				QueryScheduler.submit(context, null, server);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.context = getActivity();
		this.server = ServerInfo.fromBundle(context, getArguments());
		
		return super.onCreateDialog(savedInstanceState);
	}

}
