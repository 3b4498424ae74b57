package me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.util.DataStreams;

/**
 * Legacy host packet, id 0xFA, which LegacyPinger sends after LegacyPingRequest to carry the
 * target hostname and port.
 */
public final class LegacyHostPacket extends LegacyPacket {
    private final String hostname;
    private final int port;

    public LegacyHostPacket(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    @Override
    protected int getPacketId() {
        return 0xFA;
    }

    @Override
    public void readData(DataInputStream in) {
        // no need to read the request
    }

    @Override
    public void writeData(DataOutputStream out) throws IOException {
        DataStreams.writeCharString(out, "MC|PingHost");
        // The short is computed from the hostname as 7 plus two per character, so a 9-character
        // hostname gives 25; it precedes the protocol byte, hostname and port.
        out.writeShort(7 + hostname.length() * 2);
        out.writeByte(LegacyPinger.getProtocolId());
        DataStreams.writeCharString(out, hostname);
        out.writeInt(port);
    }
}
