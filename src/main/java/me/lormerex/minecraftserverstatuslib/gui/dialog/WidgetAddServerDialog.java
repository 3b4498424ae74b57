/*
 * Asks for a server address on the widget configuration screen and adds it as a new server.
 * Submitted text is resolved asynchronously, with 25565 as the default port. In the callback, a
 * ServerInfo named after the resolved host is added to the list. On success it is queued for a
 * query and the WidgetConfigureActivity host is told. The context field, set in onCreateDialog, is
 * cast to that host inside the callback.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.activity.WidgetConfigureActivity;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ResolveCallback;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class WidgetAddServerDialog extends InputDialog {

	public static WidgetAddServerDialog newInstance(Context context) {
		// No initial text is given, so the field starts empty, with only the hint shown.
		Bundle args = createArguments(
				StringResources.widget_configure_add,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
				EditorInfo.IME_ACTION_GO,
				context.getString(StringResources.add_server),
				EditorInfo.IME_ACTION_GO,
				null,
				StringResources.widget_configure_add_hint);

		WidgetAddServerDialog dialog = new WidgetAddServerDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public static void display(Activity activity) {
		newInstance(activity).show(activity.getFragmentManager(), "WidgetAddServerDialog");
	}

	Context context;

	@Override
	protected void onInputSubmitted(String input) {
		// A null input skips resolving entirely, so nothing is added and no toast appears.
		if (input != null)
			ServerAddress.resolveAsync(input, 25565, new ResolveCallback() {
				@Override
				public void onResolved(ServerAddress address) {
					ServerInfo server = new ServerInfo(address.getHost(), address);
					if (ServerList.addServer(context, server)) {
						QueryScheduler.submit(context, null, server);
						((WidgetConfigureActivity) context).onServerAdded();
					} else {
						// When addServer returns false, the only result is this toast; the host
						// activity is not notified.
						UiUtils.showToast(context, StringResources.toast_add_server_failed);
					}
				}
			});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		return super.onCreateDialog(savedInstanceState);
	}
}
