/*
 * Builds the opening packet of the framed protocol, id 0x00, carrying protocol version, host, port
 * and the requested next state. The four writes in writeData follow the wire order, so reordering
 * them changes what the server receives. Reading is a no-op.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.util.DataStreams;

public final class Handshake extends Packet {
    private final int protocolVersion;
    private final String host;
    private final int port;
    private final int nextState;

    public Handshake(int protocolVersion, String host, int port, int nextState) {
        this.protocolVersion = protocolVersion;
        this.host = host;
        this.port = port;
        this.nextState = nextState;
    }

    @Override
    protected int getPacketId() {
        return 0x00;
    }

    @Override
    public void readData(DataInputStream in) {
        // no need to read the handshake
    }

    @Override
    public void writeData(DataOutputStream out) throws IOException {
        DataStreams.writeVarInt(out, protocolVersion);
        DataStreams.writeString(out, host);
        DataStreams.writeUnsignedShort(out, port);
        DataStreams.writeVarInt(out, nextState);
    }
}
