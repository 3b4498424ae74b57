/*
 * Launches a separate premium app's main activity through an explicit intent whose action marks it
 * as an upgrade response, optionally carrying this app's exported server list.
 * ServerRequestReceiver handles broadcasts back: a success flag wipes the local servers, otherwise
 * the request_info flag chooses between a plain launch and a launch with servers attached.
 */
package me.lormerex.minecraftserverstatus;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class Upgrade {

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because start may be called with a non-activity context,
     * such as the one handed to the receiver.
     */
    private static Intent createIntent() {
        Intent upgrade = new Intent();
        upgrade.setComponent(new ComponentName("me.appmaker.minecraftserverstatuspremium",
                "me.appmaker.minecraftserverstatuspremium.gui.activity.MainActivity"));
        upgrade.setAction("me.appmaker.minecraftserverstatuspremium.UPGRADE_RESPONSE");
        upgrade.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return upgrade;
    }

    public static void start(Context context) {
        context.startActivity(createIntent());
    }

    public static void startWithServers(Context context) {
        Intent intent = createIntent();
        // The exported servers travel under the "servers" key.
        intent.putExtra("servers", ServerList.exportServers(context));
        context.startActivity(intent);
    }

    public static final class ServerRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag counts as false, while a missing request_info counts as true, so a
            // bare broadcast leads to the plain launch branch.
            if (intent.getBooleanExtra("received_successful", false)) {
                ServerList.removeAllServers(context);  // When the data has been successfully transfered, delete the servers from this app
            } else {
                if (intent.getBooleanExtra("request_info", true)) {  // Only start the premium app if this app has servers to transfer
                    if (ServerList.getServers(context).size() > 0)
                        Upgrade.start(context);
                } else
                    Upgrade.startWithServers(context);
            }
        }
    }
}
