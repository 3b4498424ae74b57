/*
 * Holds one monitored server's address, latest status response, ping history, notification rules
 * and per-server settings, and pings it over TCP. ping picks a legacy or status protocol by kind
 * and passes results through a wrapping callback that stores the response and carries an old
 * favicon over before delegating. Connection failures become error responses. The rcon, map and
 * query addresses stay null while at their defaults and are derived from address with fixed ports.
 * Persistence, scheduling, notifications and widgets are handed to ServerList, PingReceiver,
 * NotificationRule and BaseWidget.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingProtocol;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.StatusPinger;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy.LegacyPinger;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;
import me.lormerex.minecraftserverstatuslib.util.UpdateIntervals;
import me.lormerex.minecraftserverstatuslib.widget.BaseWidget;

public final class ServerInfo implements ServerItem {

    private static final String TAG = ServerInfo.class.getSimpleName();

    ServerAddress address;
    String name;
    ServerResponse response;
    PingHistory history;
    boolean enabled;
    boolean removed;
    long lastUpdate;
    ArrayList<NotificationRule> notifications;
    String serverId;
    ServerAddress rconAddress;
    ServerAddress dynmapAddress;
    ServerAddress queryAddress;
    /**
     * Set when a response brings a favicon, or arrives when there was no previous one; the
     * carry-over age in ping is measured from it.
     */
    long faviconTime;
    /**
     * 0 means unset and is replaced by the context default on first read.
     */
    int updateInterval;
    boolean uiMaximized;
    private int phase;
    /**
     * 1 selects LegacyPinger in ping; every other value selects StatusPinger.
     */
    private int kind;
    private int sortOrder;
    /**
     * 0 means not yet computed.
     */
    private long hash;

    public ServerInfo() {
    }

    public ServerInfo(String name, ServerAddress address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Returns null when args is null or lacks "serverId"; otherwise the lookup result from
     * ServerList, which is the reverse of saveToBundle and addToIntent.
     */
    public static ServerInfo fromBundle(Context context, Bundle args) {
        if (args != null && args.containsKey("serverId")) {
            return ServerList.findServer(context, args.getString("serverId"));
        }
        return null;
    }

    public int getUpdateInterval(Context context) {
        // Once the default is stored, later calls return it even if the context default changes.
        if (updateInterval == 0) {
            updateInterval = UpdateIntervals.getDefaultInterval(context);
        }
        return updateInterval;
    }

    @Override
    public long getHash() {
        // A computed hash of 0 looks unset, so it is recomputed on every call.
        if (hash == 0) {
            hash = CommonUtils.uuidHash(serverId);
        }
        return hash;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Reschedules at once so the new interval takes effect. Unlike addNotification, this does not
     * call ServerList.saveServers.
     */
    public void setUpdateInterval(Context context, int updateInterval) {
        this.updateInterval = updateInterval;
        PingReceiver.scheduleNextPing(context);
    }

    public void addNotification(Context context, NotificationRule target) {
        List<NotificationRule> notifications = getNotifications();
        for (NotificationRule noti : notifications) {
            // A rule comparing equal to an existing one is dropped, with no save and no refresh.
            if (noti.compare(target) == 0) {
                return;
            }
        }
        notifications.add(target);
        // The list is kept sorted, then saved before the notifications are refreshed for this
        // server.
        Collections.sort(notifications);
        ServerList.saveServers(context);
        NotificationRule.refresh(context, this);
    }

    public void ping(final Context context, final PingCallback callback) {
        DataInputStream in = null;
        DataOutputStream out = null;
        Socket socket = null;
        final PingProtocol pinger = kind == 1
                ? new LegacyPinger()
                : new StatusPinger();
        try {
            socket = new Socket();
            // Reads and the connect below both time out after 4000 ms.
            socket.setSoTimeout(4000);
            socket.setTcpNoDelay(true);
            socket.setTrafficClass(0x12);
            socket.connect(this.getAddress().getSocketAddress(), 4000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());

            // The pinger gets the streams opened here; the wrapper keeps this object's response
            // current before the caller's check runs.
            pinger.ping(this, getAddress(), new PingCallback() {
                @Override
                public void onResult(ServerInfo server, ServerResponse result) {
                    callback.onResult(server, result);
                }

                @Override
                public boolean onResponseCheck(ServerInfo server, ServerResponse response) {
                    // Read before overwriting. Example: the old favicon is kept and faviconTime is
                    // 5 hours old, so the new response gets it copied in. At 13 hours the new
                    // response keeps none, and the next ping, seeing no previous favicon, resets
                    // faviconTime.
                    String prevFaviconStr = ServerInfo.this.response == null
                            ? null
                            : ServerInfo.this.response.getFavicon();

                    ServerInfo.this.response = response;
                    // keep the previous favicon for up to 12 hours while the server sends none
                    if (prevFaviconStr == null || ServerInfo.this.response.getFavicon() != null) {
                        ServerInfo.this.faviconTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - ServerInfo.this.faviconTime
                            < 43200000L) {
                        ServerInfo.this.response.setFavicon(prevFaviconStr);
                    }
                    return callback.onResponseCheck(server, response);
                }
            }, in, out);
        } catch (UnknownHostException e) {
            // The host name could not be resolved.
            response = new ServerResponse(ErrorType.RESOLVE);
            callback.onResult(ServerInfo.this, response);
        } catch (SocketException e) {
            // With no network available, neither response nor the callback is touched, so the last
            // result stays in place.
            if (CommonUtils.isNetworkAvailable(context)) {
                response = new ServerResponse(ErrorType.CONNECTION);
                callback.onResult(ServerInfo.this, response);
            }
        } catch (SocketTimeoutException e) {
            if (CommonUtils.isNetworkAvailable(context)) {
                response = new ServerResponse(ErrorType.CONNECTION);
                callback.onResult(ServerInfo.this, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new ServerResponse(ErrorType.COMMUNICATION);
            callback.onResult(ServerInfo.this, response);
        } finally {
            // Runs on every path, including after a callback was made from a catch.
            JsonUtils.closeAll(in, out);
            JsonUtils.closeSocket(socket);
        }
    }

    public void addToIntent(Intent intent) {
        if (intent != null) {
            // Only the id travels; fromBundle resolves it back through ServerList.
            intent.putExtra("serverId", this.getId());
        }
    }

    public void saveToBundle(Bundle args) {
        if (args != null) {
            args.putString("serverId", this.getId());
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServerAddress getAddress() {
        return address;
    }

    public ServerResponse getResponse() {
        return response;
    }

    public void setResponse(ServerResponse response) {
        this.response = response;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public PingHistory getHistory() {
        if (history == null) {
            history = new PingHistory();
        }
        return history;
    }

    public void setHistory(PingHistory history) {
        this.history = history;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns whether the stored value changed, and rejects ports outside 1 to 65535. 25575 is the
     * default and is stored as null, so getRconAddress derives it from address.
     */
    public boolean setRconPort(int port) {
        boolean res;
        if (port < 1 || port > 65535) {
            res = false;
        } else {
            if (port == 25575) {
                if (rconAddress != null) {
                    rconAddress = null;
                    res = true;
                } else {
                    res = false;
                }
            } else {
                // Example: setting 25566 twice stores address.withPort(25566) the first time and
                // returns false the second time.
                if (rconAddress == null || rconAddress.getPort() != port) {
                    rconAddress = address.withPort(port);
                    res = true;
                } else {
                    res = false;
                }
            }

        }
        return res;
    }

    public boolean setMapAddress(ServerAddress addr) {
        boolean res;
        if (addr == null) {
            if (dynmapAddress == null) {
                res = false;
            } else {
                dynmapAddress = addr;
                res = true;
            }
        } else {
            // Compares against the derived default too. With dynmapAddress null, passing an
            // address equal to address.withPort(8123) returns false and leaves the field null.
            if (!addr.equals(getMapAddress())) {
                dynmapAddress = addr;
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    public void normalize() {
        if (serverId == null) {
            // The id is generated once from the address text plus the name. getId, getHash, equals
            // and hashCode rely on it.
            serverId = CommonUtils.generateId(getAddress() + getName());
        }
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void remove(Context context) {
        ServerList.removeServer(context, this);
    }

    public void removeNotification(Context context, NotificationRule notification) {
        // Saves and cancels only when the rule was actually in the list.
        if (getNotifications().remove(notification)) {
            ServerList.saveServers(context);
            notification.cancel(context);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String getId() {
        return serverId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isPinging(Context context) {
        // True while the scheduler still holds this server in its queue.
        return QueryScheduler.isQueued(context, this);
    }

    public boolean hasWidget(Context context) {
        return BaseWidget.hasWidgetFor(context, this);
    }

    public void refreshViews(Context context) {
        ServerList.sendUpdateBroadcast(context, this);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            if (other instanceof ServerInfo) {
                ServerInfo otherServer = (ServerInfo) other;
                // The id, name, address and response must all match. hashCode uses only the id,
                // which equal objects share.
                result =
                        getId().equals(otherServer.getId())
                                && getName().equals(otherServer.getName())
                                && getAddress().equals(otherServer.getAddress())
                                && (getResponse() == null
                                ? otherServer.getResponse() == null
                                : getResponse().equals(otherServer.getResponse()));
            } else {
                result = super.equals(other);
            }
        }
        return result;
    }

    public ServerAddress getMapAddress() {
        return dynmapAddress == null ? address.withPort(8123) : dynmapAddress;
    }

    public void updateWidget(Context context) {
        BaseWidget.refreshWidgetFor(context, this);
    }

    public ServerAddress getQueryAddress() {
        return queryAddress == null ? address.withPort(25565) : queryAddress;
    }

    public void updateNotification(Context context) {
        NotificationRule.refresh(context, this);
    }

    public ServerAddress getRconAddress() {
        return rconAddress == null ? address.withPort(25575) : rconAddress;
    }

    public void clearCache(Context context) {
        try {
            // One try covers every step, so an exception skips the remaining steps and is only
            // printed.
            QueryScheduler.remove(this);
            if (hasNotifications()) {
                for (NotificationRule noti : getNotifications()) {
                    noti.cancel(context);
                }
            }
            int widId = BaseWidget.findWidgetId(context, this);
            if (widId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Only a widget found for this server is updated.
                BaseWidget.updateWidget(context, widId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // Uses only the id, so the id must be set (see normalize) before hashing.
        return getId().hashCode();
    }

    public List<NotificationRule> getNotifications() {
        // Creates and keeps the list on first access, so callers can add to it directly.
        if (notifications == null) {
            notifications = new ArrayList<NotificationRule>();
        }
        return notifications;
    }

    public boolean hasNotifications() {
        // Unlike getNotifications, this never creates the list.
        return notifications != null && !notifications.isEmpty();
    }

    public boolean hasOngoingNotification() {
        // Calling getNotifications here creates an empty list if none exists.
        for (NotificationRule noti : getNotifications()) {
            if (noti.isOngoing()) {
                return true;
            }
        }
        return false;
    }

    public boolean isOutdated() {
        // True once more than 1500 ms have passed. With lastUpdate still 0, this is always true.
        return System.currentTimeMillis() - getLastUpdate() > 1500L;
    }

    public boolean isExpanded() {
        return uiMaximized;
    }

    public void setExpanded(boolean expanded) {
        this.uiMaximized = expanded;
    }

    /**
     * -1 once the query connection failed, so the next request skips it.
     */
    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Clears the query state and the ping kind, so the next request tries both again.
     */
    public void resetStatus(Context context) {
        // The context is not used.
        phase = 0;
        kind = 0;
    }

    /**
     * -1 when the server was never pinged or its interval is "never".
     */
    public long getLastPingTime(Context context) {
        // Example: lastUpdate 0 gives -1, and lastUpdate 1000 with interval -1 also gives -1.
        // Reading the interval may also store the default.
        return lastUpdate == 0 || getUpdateInterval(context) == -1 ? -1 : lastUpdate;
    }

    @Override
    public String toString() {
        // Shows only the address, not the name or id.
        return "{" + getAddress() + "}";
    }

}
