/*
 * Keeps one alarm that starts PingService at the earliest time any watched server is due for a
 * ping, and cancels the alarm when no server is due. A server counts as watched if it has
 * notifications, is enabled, or has a widget. onReceive re-arms the alarm for every broadcast it
 * gets, and on a connectivity change it also forces a refresh of every server. PingService's own 5
 * s window matches the one used here, so an alarm set for "now" does lead to a query.
 */
package me.lormerex.minecraftserverstatuslib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.widget.BaseWidget;

public final class PingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduling happens before the action check, so any broadcast routed here, not only
        // connectivity changes, recomputes the alarm.
        scheduleNextPing(context);

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PingService.refreshAll(context, true);
        }
    }

    public static void scheduleNextPing(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long nextPingTime = computeNextPing(context);

        if (nextPingTime != -1L) {
            Intent pingIntent = new Intent(context, PingService.class);
            // RTC_WAKEUP wakes the device when the alarm time arrives; RTC waits until the device
            // is awake anyway.
            int type = AppSettings.isNotificationsWakelock(context) ?
                    AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
            // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every call, so
            // set() replaces the earlier alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(
                    context, 0, pingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(type, nextPingTime, pendingIntent);
        } else {
            Intent pingIntent = new Intent(context, PingService.class);
            // Cancel matches on the same component and request code, so this finds the alarm set
            // above.
            PendingIntent pendingIntent =
                    PendingIntent.getService(context, 0, pingIntent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Returns the earliest due time in epoch ms over all watched servers, or -1 when none
     * qualifies.
     */
    private static long computeNextPing(Context context) {
        long nextPingTime = -1L;

        for (ServerInfo serverInfo : ServerList.getServers(context)) {
            // Skips servers nothing watches, and servers with a last ping time of -1, because they
            // have no base to add the interval to.
            if (!(serverInfo.hasNotifications() || serverInfo.isEnabled() || BaseWidget.hasWidgetFor(context, serverInfo)) ||
                    serverInfo.getLastPingTime(context) == -1) {
                continue;
            }

            long pingInterval = serverInfo.getUpdateInterval(context);
            // Example: last ping 100000 and interval 60000 give 160000; at now = 158000, 160000 <
            // 163000, so the time becomes 158000.
            long serverNextPing = serverInfo.getLastPingTime(context) + pingInterval;

            // pings due within the next few seconds are scheduled right away
            if (serverNextPing < System.currentTimeMillis() + 5000) {
                serverNextPing = System.currentTimeMillis();
            }

            // -1 means no candidate yet, so the first qualifying server always wins and later ones
            // replace it only if they are earlier.
            if (nextPingTime == -1 || (serverNextPing < nextPingTime)) {
                nextPingTime = serverNextPing;
            }
        }

        return nextPingTime;
    }
}
