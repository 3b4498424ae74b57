/*
 * Shows a single-choice list of update intervals for one server, with its current interval
 * preselected. Picking an entry closes the dialog and sets the matching interval on the server.
 * The list is saved only if the interval differs. A toast then reports either never updating (-1)
 * or the chosen label. The click listener reuses the context and server fields set in
 * onCreateDialog.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.UpdateIntervals;

public final class UpdateRateDialog extends DialogFragment {

	Context context;
	ServerInfo server;
	int selectedIndex;

	public static UpdateRateDialog newInstance(ServerInfo server) {
		Bundle args = new Bundle();
		server.saveToBundle(args);

		UpdateRateDialog dialog = new UpdateRateDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public static void display(ServerInfo server, Activity activity) {
		newInstance(server).show(activity.getFragmentManager(), "UpdateRateDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		server = ServerInfo.fromBundle(context, getArguments());

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(StringResources.menu_server_update_rate);

		// The same index selects both the label and the interval, so the stored interval is turned
		// into its position in the label list.
		selectedIndex = UpdateIntervals.getIntervalIndex(context, server.getUpdateInterval(context));

		dialogBuilder.setNegativeButton(android.R.string.cancel, null);
		dialogBuilder.setSingleChoiceItems(UpdateIntervals.getIntervalLabels(context), selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing first does not stop the listener; the rest of the method still runs
				// with the fields set earlier.
				dismiss();
				selectedIndex = which;

				int interval = UpdateIntervals.getInterval(context, selectedIndex);

				// Choosing the interval already in use skips the save but still shows the toast.
				if (server.getUpdateInterval(context) != interval) {
					server.setUpdateInterval(context, interval);
					ServerList.saveServers(context);
				}

				if (interval == -1)
					UiUtils.showToast(context, StringResources.toast_changed_update_rate_never);
				else
					UiUtils.showToast(context, StringResources.toast_changed_update_rate, UpdateIntervals.getIntervalLabel(context, selectedIndex));
			}
		});

		return dialogBuilder.create();
	}
}
