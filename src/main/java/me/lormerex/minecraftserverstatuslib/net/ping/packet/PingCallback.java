/*
 * Receives ping outcomes; StatusPinger stops early when onResponseCheck returns true, while
 * LegacyPinger ignores its result.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

public interface PingCallback {
    void onResult(ServerInfo server, ServerResponse response);

    boolean onResponseCheck(ServerInfo server, ServerResponse response);
}
