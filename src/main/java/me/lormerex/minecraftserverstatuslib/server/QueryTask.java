package me.lormerex.minecraftserverstatuslib.server;

import android.content.Context;
import android.os.AsyncTask;

import me.lormerex.minecraftserverstatuslib.net.packet.PingClient;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

/**
 * Runs one request on a background thread and reports results to the listener. When done it clears
 * owner.currentTask and starts the next request.
 */
final class QueryTask extends AsyncTask<ServerInfo, Void, ServerInfo> implements PingCallback {

    final QueryScheduler owner;

    private final Context context;

    private final PingCallback listener;

    final ServerInfo request;

    private boolean finished;

    private final boolean wantsConnection;

    public QueryTask(final QueryScheduler owner, final Context context, final PingCallback listener, final ServerInfo request, final boolean wantsConnection) {
        super();
        this.owner = owner;
        this.context = context;
        this.listener = listener;
        this.request = request;
        this.wantsConnection = wantsConnection;
    }

    /**
     * Runs on the background thread. The status connection is tried first only when wanted and the
     * priority is not -1. A ping follows only if that connection was not tried or failed to
     * connect.
     */
    protected ServerInfo ping(final ServerInfo... params) {
        boolean responseStored = false;
        if (wantsConnection && request.getPhase() != -1) {
			/*
			 * Create server status connection
			 */
            owner.connection = new PingClient(request);
			/*
			 * Get the server status
			 */
            final ServerResponse status = owner.connection.query();
            owner.connection = null;
			/*
			 * The connection did not fail - store the response
			 */
            if (status.getError() != ErrorType.CONNECTION) {
                // Any outcome other than a connection failure, including other errors, is kept as
                // the response and no ping is sent.
                responseStored = true;
                request.setPhase(1);
                request.setResponse(status);
            } else {
                responseStored = false;
                request.setPhase(-1);
            }
        }
        /*
         * No response was stored by the connection
         */
        if (!responseStored) {
			/*
			 * Ping the server
			 */
            request.ping(context, this);
        }
        request.setLastUpdate(System.currentTimeMillis());
        return request;
    }

    protected void finish(final ServerInfo result) {
        // Set first so the scheduler treats this task as idle from here on.
        finished = true;
        super.onPostExecute(result);
		/*
		 * Update notification
		 */
        request.updateNotification(context);
		/*
		 * Update widget
		 */
        request.updateWidget(context);
        // Redraw the row: its pinging state is over, and an error reaches no other listener.
        request.refreshViews(context);
		/*
		 * Save data
		 */
        ServerList.saveServers(context);
		/*
		 * Query next server
		 */
        owner.currentTask = null;
        owner.processNext(context);
    }

    @Override
    public boolean onResponseCheck(final ServerInfo request, final ServerResponse response) {
        // Returns false when there is no listener.
        return listener != null && listener.onResponseCheck(request, response);
    }

    // return true if task is finished, false otherwise
    public boolean isFinished() {
        return finished;
    }

    // cancel task
    public void cancelTask() {
        // Marked finished before cancelling so the scheduler stops counting it at once.
        // onCancelled then starts the next request.
        finished = true;
        cancel(true);
    }

    @Override
    public void onResult(final ServerInfo server, final ServerResponse response) {
        final ErrorType err = response.getError();
        if (err == ErrorType.COMMUNICATION) {
            // Only one retry: kind 0 becomes 1 and pings again with the legacy protocol, without
            // recording or reporting this failure. 1 becomes -1, and from then on failures are
            // recorded.
            if (request.getKind() == 0) { // first communication failure -> legacy ping once
                request.setKind(1);
                request.ping(context, this);
                return;
            } else if (request.getKind() == 1) { // legacy ping already used
                request.setKind(-1);
            }
        }
		/*
		 * Add result to server history
		 */
        if (request.isEnabled()) {
            request.getHistory().addResult(response);
        }
		/*
		 * Notify listener
		 */
        if (listener != null) {
            listener.onResult(server, response);
        }
    }

    @Override
    protected ServerInfo doInBackground(final ServerInfo[] params) {
        return this.ping(params);
    }

    @Override
    protected void onCancelled() {
        // Unlike finish, nothing is saved here, and owner.currentTask is left for processNext to
        // replace.
        finished = true;
        super.onCancelled();
        // update notification
        request.updateNotification(context);
        // update widget
        request.updateWidget(context);
        owner.processNext(context);
    }

    @Override
    protected void onPostExecute(final ServerInfo result) {
        this.finish(result);
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        super.onPreExecute();
		/*
		 * Mark notification as busy
		 */
        request.updateNotification(context);
		/*
		 * Mark widget as busy
		 */
        request.updateWidget(context);
    }

}
