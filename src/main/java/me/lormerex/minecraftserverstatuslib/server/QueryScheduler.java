package me.lormerex.minecraftserverstatuslib.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import me.lormerex.minecraftserverstatuslib.net.packet.PingClient;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

/**
 * Single process-wide queue that runs one QueryTask at a time. Requests are matched by getId(),
 * not by object identity.
 */
public final class QueryScheduler {

    private static final String TAG = QueryScheduler.class.getSimpleName();

    private static QueryScheduler instance;

    // requests waiting to be queried
    private final ArrayList<ServerInfo> pending;

    // the listener that gets notified when server ping request is done
    private PingCallback listener;

    // task that is currently being executed
    QueryTask currentTask;

    // current connection
    PingClient connection;

    // get all requests waiting to be executed
    private synchronized ArrayList<ServerInfo> getPending() {
        return pending;
    }

    public static void purge(final Context context) {
        if (instance != null) {
            instance.removeStale(context);
        }
    }

    public static void start(final Context context, final PingCallback listener) {
        getInstance(listener).restore(context);
    }

    public static boolean submit(final Context context, final PingCallback listener, final ServerInfo request) {
        return getInstance(listener).tryEnqueue(context, request);
    }

    public static void remove(final ServerInfo request) {
        if (instance != null) {
            instance.removeRequest(request);
        }
    }

    public static boolean isQueued(final Context context, final ServerInfo request) {
        return instance != null && instance.isPendingOrActive(context, request);
    }

    /**
     * Takes the head of the list, so requests run in the order they were added. Returns null when
     * the queue is empty.
     */
    private ServerInfo poll() {
        return getPending().size() > 0 ? getPending().remove(0) : null;
    }

    public static void process(final Context context, final PingCallback listener) {
        getInstance(listener).processNext(context);
    }

    // initialize scheduler instance
    private QueryScheduler(final PingCallback listener) {
        this.listener = listener;
        this.pending = new ArrayList<>();
    }

    /**
     * The first caller creates the instance. Later calls replace the listener only when a non-null
     * one is given, so passing null keeps the current listener.
     */
    private static QueryScheduler getInstance(final PingCallback listener) {
        if (instance == null) {
            instance = new QueryScheduler(listener);
        } else if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    /**
     * If the current task matches, it is cancelled and the method returns, because a running
     * request was already polled out of the pending list.
     */
    private void removeRequest(final ServerInfo request) {
        // if a connection is open for the specified request, close it; the task's thread clears
        // the field, so it is read once
        final PingClient conn = connection;
        if (conn != null && conn.getConfig().getId().equals(request.getId())) {
            PingClient.closeSocket();
        }
        // if query task is running for the specified request, cancel it
        if (currentTask != null && currentTask.request.getId().equals(request.getId())) {
            currentTask.cancelTask();
            return;
        }
        // iterate through the scheduler list
        synchronized (pending) {
            int index = -1;
            final int size = pending.size();
            final String id = request.getId();
            for (int i = 0; i < size; ++i) {
                // request found -> mark index
                if (id.equals(pending.get(i).getId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // request found -> remove it
                pending.remove(index);
            }
        }
    }

    /**
     * True when the Wi-Fi-only setting is off, or when Wi-Fi is connected.
     */
    public static boolean isConnectionUsable(final Context context) {
        return !AppSettings.isNotificationsWifiOnly(context) || CommonUtils.isWifiConnected(context);
    }

    /**
     * Besides answering, this starts processing when the request is waiting but no task is
     * running, so a lookup can launch a query.
     */
    private boolean isPendingOrActive(final Context context, final ServerInfo request) {
        final PingClient conn = connection;
        if ((currentTask != null && currentTask.request.getId().equals(request.getId()) && !currentTask.isFinished())
                || (conn != null && conn.getConfig().getId().equals(request.getId()))) {
            return true;
        }
        boolean result = false;
        synchronized (pending) {
            for (ServerInfo info : pending) {
                // compare all queued servers with specified request
                if (request.getId().equals(info.getId())) {
                    result = true;
                    break;
                }
            }
        }
        // the specified request is queued, but no task is running - restart tasks
        if (result && (currentTask == null || currentTask.isFinished())) {
            processNext(context);
        }
        return result;
    }

    private static boolean canUseNetwork(final Context context) {
        return CommonUtils.isNetworkAvailable(context) && isConnectionUsable(context);
    }

    /**
     * A request is stale when nothing in the background needs it: no stats recording, no
     * notification rule and no widget.
     */
    private boolean isStale(final Context context, final ServerInfo server) {
        return !server.isEnabled() && !server.hasNotifications() && !server.hasWidget(context);
    }

    private void removeStale(final Context context) {
        if (currentTask != null && isStale(context, currentTask.request)) {
            currentTask.cancelTask();
        }
        // The socket is closed even when the current task is not stale.
        PingClient.closeSocket();
        synchronized (pending) {
            final Iterator<ServerInfo> iterator = pending.iterator();
            while (iterator.hasNext()) {
                if (isStale(context, iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns false when the request is not queryable, there is no usable network, or it is
     * already queued or running. processNext runs in every case.
     */
    private boolean tryEnqueue(final Context context, final ServerInfo request) {
        boolean submitted = true;
        if (request.isOutdated()) {
            if (canUseNetwork(context)) {
                if (!isPendingOrActive(context, request)) {
                    getPending().add(request);
                    // The update broadcast is sent only when the request has to wait behind a
                    // running task or earlier requests.
                    if ((currentTask != null && !currentTask.isFinished()) || getPending().size() > 1) {
                        ServerList.sendUpdateBroadcast(context, request);
                    }
                } else {
                    submitted = false;
                }
            } else {
                // An offline monitored request gets a CLIENT_OFFLINE entry, unless the same
                // request is already queued.
                if (request.isEnabled() && !isPendingOrActive(context, request)) {
                    request.getHistory().addEntry(new PingEntry(System.currentTimeMillis(), ErrorType.CLIENT_OFFLINE));
                }
                submitted = false;
            }
        } else {
            submitted = false;
        }
        processNext(context);
        return submitted;
    }

    // restore queued servers from the server list
    private void restore(final Context context) {
        // read all servers
        final ArrayList<ServerInfo> servers = ServerList.getServers(context);
        // Each check can start a task partway through the loop, since isPendingOrActive calls
        // processNext.
        for (ServerInfo server : servers) {
            // server has not been added to scheduler before - add it now
            if (!isPendingOrActive(context, server)) {
                getPending().add(server);
            }
        }
        // execute tasks
        processNext(context);
    }

    // start the next queued request if no task is running
    final void processNext(final Context context) {
        if (currentTask == null || currentTask.isFinished()) {
            // get first request that needs to be queried
            final ServerInfo request = poll();
            if (canUseNetwork(context)) {
                if (request != null) {
                    currentTask = new QueryTask(this, context, listener, request, AppSettings.isQueryEnabled(context));
                    currentTask.execute(request);
                } else {
                    currentTask = null;
                }
            } else {
				/*
				 * No usable connection
				 * Record the offline state and drop stale requests
				 */
                if (request != null && request.isEnabled()) {
                    request.getHistory().addEntry(new PingEntry(System.currentTimeMillis(), ErrorType.CLIENT_OFFLINE));
                }
                // Cancels the current task if it is stale, closes the socket and removes stale
                // pending requests.
                purge(context);
                if (request != null) {
                    removeRequest(request);
                }
            }
        }
    }

}
