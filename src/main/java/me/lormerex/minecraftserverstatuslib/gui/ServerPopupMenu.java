/*
 * Shows a popup menu of actions for one server and carries out the chosen action. The constructor
 * inflates the menu resource and routes each click, by item id, through handleMenuItem to a
 * private action. The actions are removal with an undo snackbar, dialogs for renaming,
 * notifications and update rate, a clipboard copy of the address, or the map and RCON activities.
 * Callers construct it and then call show, and dismiss closes it.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.MainActivityLib;
import me.lormerex.minecraftserverstatuslib.gui.activity.MapActivity;
import me.lormerex.minecraftserverstatuslib.gui.activity.RconActivity;
import me.lormerex.minecraftserverstatuslib.gui.dialog.NotificationsDialog;
import me.lormerex.minecraftserverstatuslib.gui.dialog.RenameServerDialog;
import me.lormerex.minecraftserverstatuslib.gui.dialog.UpdateRateDialog;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

public final class ServerPopupMenu {

    private final MainActivityLib activity;
    private final Context context;

    private final PopupMenu menu;
    private final ServerInfo server;

    public ServerPopupMenu(MainActivityLib activity, View anchor, ServerInfo server) {
        // The base context serves list lookups, broadcasts, toasts and intents, while the activity
        // itself hosts the dialogs, the snackbar and the activity starts.
        this.context = activity.getBaseContext();
        this.activity = activity;
        this.server = server;

        this.menu = new PopupMenu(activity, anchor);
        menu.getMenuInflater().inflate(MenuResources.popup, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The boolean goes back to PopupMenu to report whether the click was consumed.
                return handleMenuItem(item.getItemId());
            }
        });
    }

    /**
     * Returns true once an action has run and false for any id it does not know, so unrecognised
     * items stay unhandled.
     */
    final boolean handleMenuItem(int id) {
        if (id == ViewIds.menu_item_remove)
            removeServer();
        else if (id == ViewIds.menu_item_rename)
            renameServer();
        else if (id == ViewIds.menu_item_copy_address)
            copyAddress();
        else if (id == ViewIds.menu_item_notifications)
            openNotifications();
        else if (id == ViewIds.menu_item_update_interval)
            openUpdateInterval();
        else if (id == ViewIds.menu_item_map)
            openMap();
        else if (id == ViewIds.menu_item_rcon)
            openRcon();
        else
            return false;

        return true;
    }

    private void removeServer() {
        // Skips a server that is no longer in the list, such as one removed while this menu was
        // open; otherwise the undo entry would record index -1.
        if (ServerList.getServers(context).indexOf(server) != -1) {
            UndoSnackbar.removeAndShowUndo(
                    activity,
                    activity.findViewById(ViewIds.layout_add),
                    server);


            // Removal must come after removeAndShowUndo, which reads the server's current index;
            // in the reverse order the undo entry would store -1 instead of the position to
            // restore.
            server.remove(context);
            // Notifies listeners of the changed list so other views refresh.
            ServerList.sendUpdateBroadcastAll(context);
        }
    }

    private void renameServer() {
        RenameServerDialog.display(server, activity);
    }

    private void copyAddress() {
        // The toast shown depends on whether copyToClipboard reports success.
        if (CommonUtils.copyToClipboard(context, server.getAddress().format(-1)))
            UiUtils.showToast(context, StringResources.toast_address_copied);
        else
            UiUtils.showToast(context, StringResources.toast_address_copy_failed);
    }

    private void openNotifications() {
        NotificationsDialog.open(server, activity);
    }

    private void openUpdateInterval() {
        UpdateRateDialog.display(server, activity);
    }

    private void openMap() {
        final Intent intent = new Intent(context, MapActivity.class);
        // The target activity receives the server's id under the "serverId" extra rather than the
        // object itself; openRcon uses the same key.
        intent.putExtra("serverId", server.getId());

        activity.startActivity(intent);
    }

    private void openRcon() {
        final Intent intent = new Intent(context, RconActivity.class);
        intent.putExtra("serverId", server.getId());

        activity.startActivity(intent);
    }

    public void show() {
        menu.show();
    }

    public void dismiss() {
        menu.dismiss();
    }

}
