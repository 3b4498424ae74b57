/*
 * Ping packet, id 0x01, whose body is one 8-byte timestamp. The no-argument constructor stamps
 * current wall-clock millis; readData overwrites the field with the long the server sends back.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PingRequest extends Packet {
    private long timestamp;

    public PingRequest() {
        this(System.currentTimeMillis());
    }

    public PingRequest(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected int getPacketId() {
        return 0x01;
    }

    @Override
    public void readData(DataInputStream in) throws IOException {
        timestamp = in.readLong();
    }

    @Override
    public void writeData(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
    }
}
