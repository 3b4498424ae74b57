/*
 * One status exchange over streams the caller has already opened, implemented by StatusPinger and
 * LegacyPinger, with results delivered through the callback.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

public interface PingProtocol {
    void ping(ServerInfo server, ServerAddress address, PingCallback callback,
              DataInputStream in, DataOutputStream out) throws IOException;
}
