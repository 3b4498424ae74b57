/*
 * Parses the status-response packet, id 0x00, into a ServerResponse; it is only read, never
 * written.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.DataStreams;

public final class StatusResponse extends Packet {
    private ServerResponse response = null;

    @Override
    protected int getPacketId() {
        return 0x00;
    }

    @Override
    public void readData(DataInputStream in) throws IOException {
        String json = DataStreams.readString(in);
        // remove non-json prefix from the beginning
        while (json.charAt(0) != '{') json = json.substring(1);
        try {
            response = ServerResponse.fromJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
    }

    public ServerResponse getResponse() {
        return response;
    }

    @Override
    public void writeData(DataOutputStream out) {
        // no need to write anything for the StatusResponse
    }

}
