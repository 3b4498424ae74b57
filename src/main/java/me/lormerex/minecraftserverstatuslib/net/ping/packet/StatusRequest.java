package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Has no body, so on the wire it is just length 1 followed by id 0x00.
 */
public final class StatusRequest extends Packet {
    @Override
    protected int getPacketId() {
        return 0x00;
    }

    @Override
    public void readData(DataInputStream in) {
        // no need to read the request
    }

    @Override
    public void writeData(DataOutputStream out) {
        // no need to write anything for the request
    }
}
