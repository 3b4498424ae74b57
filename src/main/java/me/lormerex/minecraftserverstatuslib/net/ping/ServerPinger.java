/*
 * Static entry points that check the network, hand servers to QueryScheduler, and start or clear
 * LanScanner depending on AppSettings.isPocketEdition. pingServer and pingServers run checkNetwork
 * first. When that check fails they return false without queuing anything, and may show a toast.
 * pingAllServers skips the check and queues only servers that have no response yet.
 */
package me.lormerex.minecraftserverstatuslib.net.ping;

import android.content.Context;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.net.ping2.LanScanner;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

public final class ServerPinger {
    public static void updateLanScanner(Context context) {
        if (AppSettings.isPocketEdition(context)) {
            LanScanner.start(context);
        } else {
            LanScanner.clearResults();
        }
    }

    /**
     * Any exception from listing or submitting is printed and swallowed, so servers after a
     * failing one are not queued.
     */
    public static void pingAllServers(Context context, PingCallback callback) {
        try {
            for (ServerInfo server : ServerList.getServers(context)) {
                if (server.getResponse() == null) QueryScheduler.submit(context, callback, server);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean pingServer(Context context, PingCallback callback, ServerInfo server, boolean showMessage) {
        // The && short-circuits: submit runs only when the network check passes, and its own
        // result becomes the return value.
        return checkNetwork(context, showMessage) && QueryScheduler.submit(context, callback, server);
    }

    public static boolean pingServers(Context context, PingCallback callback, boolean showMessage) {
        if (checkNetwork(context, showMessage)) {
            QueryScheduler.start(context, callback);
            if (AppSettings.isPocketEdition(context)) LanScanner.start(context);
            else LanScanner.clearResults();
            return true;
        } else return false;
    }

    /**
     * True only when a network is available and QueryScheduler accepts the connection; each
     * failing case has its own toast message.
     */
    private static boolean checkNetwork(Context context, boolean showMessage) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (showMessage) UiUtils.showToast(context, StringResources.no_connection);
        } else if (!QueryScheduler.isConnectionUsable(context)) {
            if (showMessage) UiUtils.showToast(context, StringResources.no_connection_wifi);
        } else return true;
        return false;
    }

}
