/*
 * Base for packets framed as a varint length followed by a varint id and the subclass's data;
 * subclasses supply the id and the read and write bodies.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.util.DataStreams;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public abstract class Packet {
    public void write(DataOutputStream out) {
        try {
            // The body is built in memory first because its length must be written before it; for
            // StatusRequest, which writes no data, the frame is that length followed by the
            // encoded id 0.
            ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
            DataOutputStream packet = new DataOutputStream(dataOut);

            // write packet
            DataStreams.writeVarInt(packet, getPacketId());
            writeData(packet);

            JsonUtils.closeQuietly(packet);

            // write length-prefixed data
            byte[] data = dataOut.toByteArray();
            DataStreams.writeVarInt(out, data.length);
            out.write(data);

            // send it off!
            out.flush();

        } catch (IOException e) {
            // Write failures are printed and not rethrown, so callers cannot tell the packet was
            // not sent.
            e.printStackTrace();
        }
    }

    protected abstract int getPacketId();

    protected abstract void readData(DataInputStream in) throws IOException;

    protected abstract void writeData(DataOutputStream out) throws IOException;
}
