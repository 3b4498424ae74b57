/*
 * An immutable LAN server item holding its address, host name, parsed response and raw pong text.
 * Instances are built only inside this package, and the ServerItem hash comes from the address
 * alone, so a server answering again at the same address keeps its hash while its response or pong
 * changes.
 */
package me.lormerex.minecraftserverstatuslib.net.ping2;

import me.lormerex.minecraftserverstatuslib.server.ServerItem;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

/**
 * A Pocket Edition server found on the local network by LanScanner, shown as a row under the
 * list's section row.
 */
public final class ServerEntry implements ServerItem {
    private final String address;
    private final String hostName;
    private final ServerResponse response;
    /**
     * The pong's text, which tells LanScanner whether a server changed.
     */
    final String pong;

    ServerEntry(String address, String hostName, ServerResponse response, String pong) {
        this.address = address;
        this.hostName = hostName;
        this.response = response;
        this.pong = pong;
    }

    /**
     * "ip:port" of the server, the address a game client joins.
     */
    public String getAddress() {
        return address;
    }

    public String getHostName() {
        return hostName;
    }

    public ServerResponse getResponse() {
        return response;
    }

    @Override
    public long getHash() {
        // String.hashCode widened to long, so the value stays in the int range and equal addresses
        // always give equal hashes.
        return address.hashCode();
    }
}
