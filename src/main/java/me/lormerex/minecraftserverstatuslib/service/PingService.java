/*
 * Runs pings in the background by handing each due server to QueryScheduler. An ordinary start
 * refreshes only servers that are idle, have been pinged before, and whose interval ends within 5
 * s. refreshAll with force set first resets each server's status and then queries it no matter
 * when it was last pinged.
 */
package me.lormerex.minecraftserverstatuslib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public class PingService extends IntentService {
    private static final String TAG = PingService.class.getSimpleName();

    public PingService() {
        super("PingService");
        // setIntentRedelivery and START_REDELIVER_INTENT together make the system start the
        // service again with its intent if the process dies before it finishes.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The context passed is the application context, not the service, so nothing the query
            // holds on to is tied to the service's lifetime.
            refreshAll(getApplicationContext(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void refreshServer(Context context, ServerInfo serverInfo, boolean forceRefresh) {
        if (forceRefresh) {
            serverInfo.resetStatus(context);
            QueryScheduler.submit(context, null, serverInfo);
        } else if (!serverInfo.isPinging(context) && serverInfo.getLastPingTime(context) != -1) {
            long pingInterval = serverInfo.getUpdateInterval(context);
            long serverNextPing = serverInfo.getLastPingTime(context) + pingInterval;

            // This is the same 5 s window PingReceiver uses, so a server it scheduled for "now"
            // passes this check.
            if (serverNextPing < System.currentTimeMillis() + 5000) {
                QueryScheduler.submit(context, null, serverInfo);
            }
        }
    }

    public static void refreshAll(Context context, boolean forceRefresh) {
        try {
            // The try wraps the whole loop, so an exception from one server stops the servers
            // after it in the list.
            for (ServerInfo serverInfo : ServerList.getServers(context)) {
                refreshServer(context, serverInfo, forceRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
