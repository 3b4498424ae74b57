/*
 * Input dialog for editing a server's map address. newInstance puts the input options and the
 * server into one arguments bundle, and onCreateDialog reads the server back before the parent
 * builds the field. Submitted text is parsed with port 80, and blank input passes a null address.
 * Only a real change saves the server list, shows a toast and reloads the map in the hosting
 * MapActivity.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.activity.MapActivity;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class MapChangeAddressDialog extends InputDialog {
    /**
     * Set in onCreateDialog, then read when input is submitted.
     */
    private Context context;
    private ServerInfo server;

    public static MapChangeAddressDialog newInstance(ServerInfo server) {
        // Text of URI variation with suggestions turned off, so the keyboard offers no word
        // completions.
        int inputType = (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_URI);
        Bundle args = InputDialog.createArguments(
                StringResources.dialog_map_change_address,
                inputType, 0, null, 0,
                server.getMapAddress().format(80),
                StringResources.dialog_map_change_address_hint);
        // The server shares the bundle with the InputDialog keys, so its keys must not clash with
        // them.
        server.saveToBundle(args);
        MapChangeAddressDialog dialog = new MapChangeAddressDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static void open(Activity activity, ServerInfo server) {
        newInstance(server).show(activity.getFragmentManager(), "MapChangeAddressDialog");
    }

    private void saveAddress(ServerAddress address) {
        // A false result skips saving, the toast and the reload.
        if (server.setMapAddress(address)) {
            // address was changed, save the servers
            ServerList.saveServers(context);
            UiUtils.showToast(context, StringResources.toast_map_changed_address);
            // reload the map
            ((MapActivity) getActivity()).loadMap();
        }
    }

    @Override
    protected void onInputSubmitted(String input) {
        if (input == null) {
            saveAddress(null);
        } else {
            // Uses 80 as the port argument, the same value used when formatting the default text.
            saveAddress(ServerAddress.parseWithPort(input, 80));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // Rebuilt from the arguments on each creation, so the server survives recreation.
        server = ServerInfo.fromBundle(context, getArguments());
        // The fields are set before the parent builds the dialog, so later submits can use them.
        return super.onCreateDialog(savedInstanceState);
    }
}
