/*
 * Opens the legacy ping: id byte 0xFE followed by a single 0x01 byte; nothing is read back into
 * it.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LegacyPingRequest extends LegacyPacket {
    @Override
    protected int getPacketId() {
        return 0xFE;
    }

    @Override
    public void readData(DataInputStream in) {
        // no need to read the request
    }

    @Override
    public void writeData(DataOutputStream out) throws IOException {
        out.writeByte(0x01);
    }
}
