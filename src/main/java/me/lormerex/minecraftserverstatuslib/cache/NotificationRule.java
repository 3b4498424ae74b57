/*
 * Keeps one user-defined alert per server and turns each server update into shown, replaced or
 * cancelled system notifications. refresh and refreshAll run updateNotifications over a server's
 * rules and then schedule the next ping. For each rule, shouldNotify weighs the new response
 * against lastPlayerCount, and show builds and posts the notification. The count is updated only
 * after that check. Each rule posts under an id derived from its serverId hash and its kind, so
 * later updates replace earlier ones, and cancel clears that slot. The server is looked up lazily
 * and cached in the rule, while lastPlayerCount is the state carried from one update to the next.
 */
package me.lormerex.minecraftserverstatuslib.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

import me.lormerex.minecraftserverstatuslib.ColorResources;
import me.lormerex.minecraftserverstatuslib.DrawableRes;
import me.lormerex.minecraftserverstatuslib.PluralResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

/**
 * One notification rule for a server. type 1 is ongoing. Otherwise notifyType picks the trigger: 0
 * when players rise to level, 1 when they fall to level, 2 on a ping error.
 */
public final class NotificationRule implements Comparable {

    private static final String TAG = NotificationRule.class.getSimpleName();

    /**
     * 1 marks an ongoing rule, which shows on every update; any other value is an event rule
     * governed by notifyType.
     */
    int type;
    /**
     * Used both to find the server and to derive the notification id, so rules with the same
     * serverId share notification slots.
     */
    String serverId;
    int notifyType;
    /**
     * Threshold player count for notifyType 0 and 1; ignored by the error rule, which the
     * deserializer also recognizes by level 0.
     */
    int level;
    // cache - last player count
    int lastPlayerCount;
    /**
     * Filled on the first getServer call. While findServer returns null, each later call looks the
     * server up again.
     */
    private ServerInfo server;

    private static int compareInts(int x, int y) {
        // Negative, zero or positive, like Integer.compare.
        return Integer.valueOf(x).compareTo(y);
    }

    /**
     * Example: notifyType 0 with level 5 gives "<min text> 5 <players online text>". A notifyType
     * outside 0 to 2 gets no prefix, so the text starts with a space.
     */
    private static String describeCondition(Context context, int notifyType, int level) {
        Resources resources = context.getResources();
        String text;
        // The error rule's text never includes level.
        if (notifyType == 2) {
            text = resources.getString(StringResources.notification_event_type_error);
        } else {
            StringBuilder builder = new StringBuilder();
            if (notifyType == 0) {
                builder.append(resources.getString(StringResources.notification_when_min_players));
            } else if (notifyType == 1) {
                builder.append(resources.getString(StringResources.notification_when_max_players));
            }
            builder.append(' ')
                    .append(level)
                    .append(' ')
                    .append(resources.getString(StringResources.notification_when_players_online));
            text = builder.toString();
        }
        return text;
    }

    /**
     * Checks every server first and schedules the next ping only once at the end, rather than once
     * per server as calling refresh in a loop would.
     */
    public static void refreshAll(Context context, Collection<ServerInfo> servers) {
        for (ServerInfo server : servers) {
            NotificationRule.updateNotifications(context, server);
        }
        PingReceiver.scheduleNextPing(context);
    }

    public static void refresh(Context context, ServerInfo server) {
        NotificationRule.updateNotifications(context, server);
        PingReceiver.scheduleNextPing(context);
    }

    /**
     * Triggers on crossing the threshold, not on staying past it. Example: type 0 with level 10
     * fires when the last count was 9 or less and the new one is 10 or more. It does not fire
     * again while the count stays at 10 or above.
     */
    private boolean shouldNotify(ServerResponse response) {
        // Any type other than 1 falls through to the notifyType checks below.
        switch (type) {
            case 1:
                // ongoing notifications are refreshed on every update
                return true;
        }
        // Without a response, only ongoing notifications are shown.
        if (response == null) {
            return false;
        }
        switch (notifyType) {
            case 0:
                return response.getPlayers() != null
                        && lastPlayerCount < level
                        && response.getPlayers().getOnline() >= level;
            // Example with level 3: a last count of 4 and a new count of 3 fires, but a last count
            // of 3 does not, because the count must have been above level.
            case 1:
                return response.getPlayers() != null
                        && lastPlayerCount > level
                        && response.getPlayers().getOnline() <= level;
            // This does not consult lastPlayerCount, so the error rule fires on every update that
            // carries an error, each time replacing its own notification slot.
            case 2:
                return response.hasError();
        }
        return false;
    }

    private int getType() {
        return type;
    }

    /**
     * shouldNotify compares against the count from the previous update, so lastPlayerCount may
     * only change after the check. An error resets the count to 0. A type 0 rule then fires again
     * once the count reaches level. A type 1 rule cannot fire until the count has been above level
     * again.
     */
    private static void updateNotifications(Context context, ServerInfo server) {
        List<NotificationRule> notifications = server.getNotifications();
        ServerResponse response = server.getResponse();
        for (NotificationRule notification : notifications) {
            if (notification.shouldNotify(response)) {
                notification.show(context);
            }
            // A null response leaves lastPlayerCount unchanged, so the next real response is still
            // compared with the last known count.
            if (response != null) {
                if (response.hasError()) {
                    // Zero makes the next successful count look like a rise from empty.
                    notification.lastPlayerCount = 0;
                } else if (server.getResponse().getPlayers() != null) {
                    notification.lastPlayerCount = server.getResponse().getPlayers().getOnline();
                }
            }
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String getServerId() {
        return serverId;
    }

    private int getLevel() {
        return level;
    }

    private ServerInfo getServer(Context context) {
        if (server == null) {
            server = ServerList.findServer(context, serverId);
        }
        return server;
    }

    /**
     * IDs per server: hash - 1 for ongoing, hash for the error rule, hash + 1 for player-count
     * rules. Rules of notifyType 0 and 1 on one server share a slot and replace each other.
     */
    private int getNotificationId() {
        // Example: a hash of 100 gives 99 for ongoing, 100 for the error rule and 101 for
        // player-count rules. A hash at Integer.MAX_VALUE wraps to negative when 1 is added.
        int offset = 1;
        int id = CommonUtils.uuidHash(getServerId());
        if (type == 1) {
            offset = -1;
        } else {
            if (notifyType == 2) {
                offset = 0;
            }
        }
        return id + offset;
    }

    /**
     * Any exception while building or posting is printed and swallowed, and nothing is shown.
     */
    private void show(Context context) {
        try {
            Resources resources = context.getResources();
            ServerInfo server = getServer(context);
            // If the server can't be found, this dereference throws, and the outer catch drops the
            // notification.
            ServerResponse response = server.getResponse();

            // Records the count here as well, so the value matches what the notification shows.
            if (response != null && response.getPlayers() != null) {
                lastPlayerCount = response.getPlayers().getOnline();
            }
            int notificationId = getNotificationId();
            String packageName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The launch intent is built anew for each call, and server.addToIntent attaches this
            // server's data to it, so tapping the notification opens the app for this server.
            server.addToIntent(intent);
            // The notification id is used as request code, so each notification slot gets its own
            // PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentIntent(contentIntent);
            builder.setContentTitle(server.getName());

            boolean ongoing = getType() == 1;
            // Starts with the online icon and color; an error response replaces both below.
            int iconId = DrawableRes.ic_notification_online;
            // With a null response, msg stays empty and the notification shows only the title and
            // the online icon.
            String msg = "";

            builder.setSmallIcon(iconId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(resources.getColor(ColorResources.notification_online));
            }
            if (response != null) {
                if (response.hasError()) {
                    // The error notification has only this text; the player branches below are
                    // skipped.
                    msg = response.getError().getText(context, false);
                    iconId = DrawableRes.ic_notification_offline;
                    builder.setSmallIcon(iconId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setColor(resources.getColor(ColorResources.notification_offline));
                    }
                } else {
                    if (ongoing) {
                        // Assumes players is present when the response has no error.
                        int online = response.getPlayers().getOnline();
                        int max = response.getPlayers().getMax();
                        if (online == 0) {
                            msg = context.getString(StringResources.notification_ongoing_noone);
                        } else {
                            // Example: 3 online of 20; the count 3 picks the plural form, and 3
                            // and 20 fill the format arguments.
                            msg = resources.getQuantityString(PluralResources.notification_ongoing_message, online, online, max);
                        }
                    } else {
                        int online = response.getPlayers().getOnline();
                        // Event notifications show only the current online count, not the max.
                        msg = resources.getQuantityString(PluralResources.notification_event_message, online, online);
                    }
                    // The player list appears only on ongoing notifications with a non-empty
                    // sample, as expanded text under the summary msg.
                    if (ongoing && response.getPlayers().getSample() != null && response.getPlayers().getSample().length > 0) {
                        String list = TextUtils.join(", ", response.getPlayers().getSample()).trim();
                        list = context.getString(StringResources.notification_player_list, list);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            builder.setStyle(new Notification.BigTextStyle().setSummaryText(msg).bigText(list));
                        }
                    }
                }
                try {
                    // A favicon failure only drops the large icon; the notification is still
                    // posted.
                    if (response.getFavicon() != null && response.loadFavicon(resources, server) != null) {
                        Bitmap favicon = IconCache.getInstance().getIcon(resources, server);
                        builder.setLargeIcon(favicon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Ongoing notifications stay until cancelled; the others are dismissed on tap.
            builder.setAutoCancel(!ongoing);
            builder.setOngoing(ongoing);
            builder.setContentText(msg);

            Notification notification;
            // noinspection deprecation
            notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    ? builder.build() : builder.getNotification();

            // Posting under an id already in use replaces that slot's notification instead of
            // adding another.
            getNotificationManager(context).notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders descending by type, then notifyType, then level. The result is 0 for rules with equal
     * fields even when serverId differs. addNotification relies on this to reject duplicates.
     */
    public int compare(NotificationRule other) {
        int cmp = 0;
        // The arguments are swapped (other first), which makes the order descending. Example: this
        // type 1 and other type 0 gives compareInts(0, 1) < 0, so ongoing rules sort first.
        cmp = compareInts(other.type, type);
        if (cmp == 0) {
            cmp = compareInts(other.notifyType, notifyType);
            if (cmp == 0) {
                cmp = compareInts(other.level, level);
            }
        }
        return cmp;
    }

    public String getDescription(Context context) {
        // Ongoing rules have a fixed description; event rules are described from notifyType and
        // level.
        if (getType() == 1) {
            return context.getString(StringResources.notification_ongoing_info);
        } else {
            return describeCondition(context, notifyType, level);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public boolean isOngoing() {
        return type == 1;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void cancel(Context context) {
        // Ongoing notifications, and those whose server cannot be found, are cancelled outright.
        if (isOngoing() || getServer(context) == null) {
            int notificationId = getNotificationId();
            getNotificationManager(context).cancel(notificationId);
            PingReceiver.scheduleNextPing(context);
            return;
        }
        // keep the shown notification while another event rule with the same sign of level
        // remains; the ongoing rule has its own slot
        boolean positiveLevel = getLevel() > 0;
        for (NotificationRule note : getServer(context).getNotifications()) {
            // This is an identity check, since equals is not overridden in this class.
            if (note.equals(this) || note.isOngoing()) {
                continue;
            }
            if ((note.getLevel() > 0) == positiveLevel) {
                // Returns without rescheduling the ping, since the other rule keeps the slot in
                // use.
                return;
            }
        }
        int notificationId = getNotificationId();
        getNotificationManager(context).cancel(notificationId);
        PingReceiver.scheduleNextPing(context);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int compareTo(Object another) {
        // Passing anything other than a NotificationRule throws ClassCastException.
        return compare((NotificationRule) another);
    }

}
