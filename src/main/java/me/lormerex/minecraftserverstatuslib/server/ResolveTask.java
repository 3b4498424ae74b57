/*
 * Parses an address with SRV lookup off the main thread and hands the result to a ResolveCallback
 * on the main thread. Parameters must be a String then an Integer port, the order resolveAsync
 * passes them.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.os.AsyncTask;

final class ResolveTask extends AsyncTask<Object, Object, ServerAddress> {

  private final ResolveCallback callback;

  public ResolveTask(ResolveCallback callback) {
    this.callback = callback;
  }

  protected ServerAddress resolveInBackground(Object... params) {
    // The (int) cast unboxes an Integer; any other type throws ClassCastException.
    return ServerAddress.parseInternal((String) params[0], (int) params[1], true);
  }

  protected void onResultReceived(ServerAddress result) {
    super.onPostExecute(result);
    callback.onResolved(result);
  }

  @Override protected ServerAddress doInBackground(Object[] params) {
    return resolveInBackground(params);
  }

  @Override protected void onPostExecute(ServerAddress result) {
    onResultReceived(result);
  }

}
