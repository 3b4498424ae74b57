/*
 * Receives the result of ServerAddress.resolveAsync, delivered on the main thread.
 */
package me.lormerex.minecraftserverstatuslib.server;

public interface ResolveCallback {

  void onResolved(ServerAddress serverAddress);

}
