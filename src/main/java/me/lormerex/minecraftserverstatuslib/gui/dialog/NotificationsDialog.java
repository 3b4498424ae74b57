/*
 * Lists a server's notification rules. Tapping a row removes that rule, one button opens
 * AddNotificationDialog for an event rule, and another adds an ongoing rule directly. The server
 * is rebuilt from the arguments on each creation. After every change the refresher Runnable
 * updates the info text, list visibility, button enablement and adapter. AddNotificationDialog's
 * dismiss listener runs it too.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

public class NotificationsDialog extends DialogFragment {
    Context context;
    ServerInfo server;
    TextView infoText;
    ListView listView;
    NotificationListAdapter adapter;
    /**
     * Assigned after the listeners are attached. They read the field when they fire, so it is
     * already set by then.
     */
    Runnable refresher;

    public static NotificationsDialog newInstance(ServerInfo server) {
        Bundle args = new Bundle();
        server.saveToBundle(args);
        NotificationsDialog dialog = new NotificationsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public static void open(ServerInfo server, Activity activity) {
        newInstance(server).show(activity.getFragmentManager(), "NotificationsDialog");
    }

    /**
     * The limit ignores an ongoing rule: 5 rules including an ongoing one count as 4, giving
     * false, while 4 including one count as 3, giving true.
     */
    final boolean hasRoomForMore() {
        int currentSize = server.getNotifications().size();
        if (server.hasOngoingNotification()) // the ongoing notification does not count toward the limit
            currentSize--;
        return currentSize < 4;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set up the dialog
        context = getActivity();
        // Reads the server that newInstance wrote into the arguments.
        server = ServerInfo.fromBundle(context, getArguments());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringResources.menu_server_notifications);
        builder.setPositiveButton(android.R.string.ok, null);

        // set up the body view
        View contentView = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_notifications, null);
        infoText = contentView.findViewById(ViewIds.text_info);
        DialogViews.applyTextStyle(infoText);
        // set up the list
        listView = contentView.findViewById(ViewIds.list);
        // The adapter gets the same server object, so notifyDataSetChanged shows changes made
        // through it.
        adapter = new NotificationListAdapter(getActivity(), server);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a notification was selected for removal
                NotificationRule notification = server.getNotifications().get(position);
                server.removeNotification(context, notification);
                // Refreshes so the list, text and buttons reflect the removal.
                refresher.run();
            }
        });
        // set up buttons
        final Button addEventButton = contentView.findViewById(ViewIds.button_add_event);
        final Button addOngoingButton = contentView.findViewById(ViewIds.button_add_ongoing);
        DialogViews.applyTextStyles(addEventButton, addOngoingButton);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNotificationDialog dialog = new AddNotificationDialog();
                // Passes this same ServerInfo object, so rules the child adds go into the list
                // shown here.
                dialog.setServer(server);
                dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        refresher.run();
                    }
                });
                // Shown through this fragment's manager. The dismiss listener refreshes the view
                // whether the user saved or cancelled.
                dialog.show(getFragmentManager(), AddNotificationDialog.class.getSimpleName());
            }
        });
        addOngoingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationRule notification = new NotificationRule();
                // Type 1 marks an ongoing rule; no notify type or level is set for it.
                notification.setType(1); // ongoing notification
                notification.setServerId(server.getId());
                server.addNotification(context, notification);
                refresher.run();
            }
        });

        // create a Runnable that updates the dialog view
        refresher = new Runnable() {
            @Override
            public void run() {
                // edit text based on existence of list items
                if (!server.hasNotifications()) {
                    infoText.setText(StringResources.notification_none);
                    listView.setVisibility(View.GONE);
                } else {
                    infoText.setText(StringResources.notification_info);
                    listView.setVisibility(View.VISIBLE);
                }
                // disable buttons if we don't have room for more notifications
                addEventButton.setEnabled(hasRoomForMore());
                // Only one ongoing rule at a time: its button is disabled while one exists.
                addOngoingButton.setEnabled(!server.hasOngoingNotification());
                // Makes the adapter redraw its rows from the server's current list.
                adapter.notifyDataSetChanged();
            }
        };
        // The first run sets the starting state before the dialog is shown.
        refresher.run();
        // finish setting up the dialog
        builder.setView(contentView);
        return builder.create();
    }
}
