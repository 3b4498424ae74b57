package me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.DataStreams;

public final class LegacyStatusResponse extends LegacyPacket {
    private ServerResponse response;

    @Override
    protected int getPacketId() {
        return 0xFF;
    }

    @Override
    public void readData(DataInputStream in) throws IOException {
        String[] data = DataStreams.readCharString(in).split("\u0000");

        if (data[0].equals("\u00a71")) {
            int protocolVersion = Integer.parseInt(data[1]);
            String version = data[2];
            String motd = data[3];
            int playersOnline = Integer.parseInt(data[4]);
            int maxPlayers = Integer.parseInt(data[5]);
            response = new ServerResponse(protocolVersion, version, motd, playersOnline, maxPlayers);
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
