/*
 * Declares one long hash; ServerInfo derives it lazily from its id.
 */
package me.lormerex.minecraftserverstatuslib.server;

public interface ServerItem {
    long getHash();
}
