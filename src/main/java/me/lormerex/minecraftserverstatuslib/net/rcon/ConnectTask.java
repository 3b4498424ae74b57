/*
 * Opens the session's RCON socket on a background thread and passes the outcome to
 * RconSession.onConnectResult on the UI thread. Any exception yields false, but only failures
 * other than IOException print a stack trace, so ordinary network errors such as timeouts stay
 * quiet.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import android.os.AsyncTask;

import java.io.IOException;

final class ConnectTask extends AsyncTask<Void, Void, Boolean> {
    final RconSession session;

    ConnectTask(RconSession session) {
        this.session = session;
    }

    protected Boolean connectInBackground(Void... params) {
        try {
            session.connection.connect();
            return true;
        }
        catch (Exception e) {
            if(!(e instanceof IOException)) {
                e.printStackTrace();
            }
            return false;
        }
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
        session.onConnectResult(result);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.connectInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
