package me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import me.lormerex.minecraftserverstatuslib.net.ping.packet.Packet;

/**
 * Legacy packets travel as a single id byte followed by their data, with no length prefix, and are
 * read back by checking that id byte before readData.
 */
public abstract class LegacyPacket extends Packet {
    @Override
    public void write(DataOutputStream out) {
        try {
            out.writeByte(this.getPacketId());
            this.writeData(out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean readPacket(DataInputStream in) throws IOException {
        try {
            int id = in.read();
            if (id != this.getPacketId()) {
                throw new IOException("Invalid Packet ID (got " + id + ", expected " + getPacketId() + ")");
            }
            this.readData(in);
            return true;
        } catch (IOException e) {
            // Timeouts are rethrown to the caller. Any other read failure returns false after
            // printing, including a wrong id or end of stream, where read returns -1.
            if (e instanceof SocketTimeoutException) {
                throw e;
            }
            e.printStackTrace();
            return false;
        }
    }
}
