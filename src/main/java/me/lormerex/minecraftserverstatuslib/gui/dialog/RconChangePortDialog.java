/*
 * Lets the user type a new RCON port for a server, with the field prefilled with the current port.
 * The server travels in the fragment arguments and is rebuilt in onCreateDialog. That must run
 * before onInputSubmitted, which uses the server and context fields. Submitted text is parsed and
 * handed to applyPort, which saves, shows a toast and reconnects only on a change.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.activity.RconActivity;
import me.lormerex.minecraftserverstatuslib.gui.util.IntRangeFilter;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

public final class RconChangePortDialog extends InputDialog {

	public static RconChangePortDialog newInstance(ServerInfo server) {
		Bundle args = createArguments(
		    StringResources.dialog_rcon_change_port,
			InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
			0,
			null,
			0,
			String.valueOf(server.getRconAddress().getPort()),
			StringResources.dialog_rcon_change_port_hint);
		// The server is stored next to the dialog settings, so it can be rebuilt after the
		// fragment is recreated.
		server.saveToBundle(args);
		
		RconChangePortDialog dialog = new RconChangePortDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	public static void display(Activity activity, ServerInfo server) {
		newInstance(server).show(activity.getFragmentManager(), "RconChangePortDialog");
	}
	
	private ServerInfo server;
	private Context context;
	
	/**
	 * Saving, the toast and the reconnect happen only when setRconPort reports a change. The host must
	 * be a RconActivity.
	 */
	private void applyPort(int port) {
		if (server.setRconPort(port)) {
			ServerList.saveServers(context);
			UiUtils.showToast(context, StringResources.toast_changed_port);
			((RconActivity)getActivity()).reconnect();
		}
	}
	
	@Override
	protected void onInputSubmitted(String input) {
		// Both a null input and text passed to parseIntOrDefault fall back to 25575 as the port.
		if (input == null)
			applyPort(25575);
		else
			applyPort(CommonUtils.parseIntOrDefault(input, 25575));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		server = ServerInfo.fromBundle(context, getArguments());
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// This runs after super.onCreateDialog, so the field built there gets the IntRangeFilter
		// for 1 to 65535.
		inputField.setFilters(new InputFilter[] { new IntRangeFilter(1, 65535) });
		
		return dialog;
	}

}
