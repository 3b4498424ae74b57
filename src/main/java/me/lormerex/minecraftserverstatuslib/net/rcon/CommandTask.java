/*
 * Runs one RCON request packet off the UI thread through the session's connection, then hands the
 * reply back on the UI thread: doInBackground delegates to sendInBackground, and onPostExecute to
 * handleResponse. A null result comes either from having no open socket or from any exception
 * during the exchange, and it becomes a connection-error warning; otherwise the reply goes to
 * RconSession.handlePacket.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import android.os.AsyncTask;

import me.lormerex.minecraftserverstatuslib.StringResources;

final class CommandTask extends AsyncTask<RconPacket, Void, RconPacket> {
    final RconSession session;

    /**
     * When true, the connection rejects a reply whose request id differs from the id it stamped on
     * the request.
     */
    private final boolean expectResponse;

    public CommandTask(RconSession session, boolean expectResponse) {
        this.session = session;
        this.expectResponse = expectResponse;
    }

    protected RconPacket sendInBackground(RconPacket... requests) {
        RconPacket response = null;
        if (session.connection.isConnected()) {
            try {
                response = session.connection.exchange(requests[0], expectResponse);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    protected void handleResponse(RconPacket response) {
        super.onPostExecute(response);
        if(response == null) {
            session.callback.showWarning(StringResources.rcon_connection_error);
        }
        else {
            session.handlePacket(response);
        }
    }

    @Override
    protected RconPacket doInBackground(RconPacket... params) {
        return this.sendInBackground(params);
    }

    @Override
    protected void onPostExecute(RconPacket responseData) {
        handleResponse(responseData);
    }
}
