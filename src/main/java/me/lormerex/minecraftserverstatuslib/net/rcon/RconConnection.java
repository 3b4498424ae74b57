/*
 * Owns one TCP socket to the server's RCON address and trades one framed request for one framed
 * reply at a time. connect must have succeeded before exchange, since the streams are only set
 * there. connect also resets the id counter, so ids restart at 0 on each new socket.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class RconConnection {
    private Socket socket;
    private OutputStream output;
    private DataInputStream input;
    /**
     * Id for the next request, post-incremented in exchange, so the first packet on a connection
     * uses 0, the next 1, and so on.
     */
    private int packetId;
    private final ServerInfo info;

    public RconConnection(ServerInfo info) {
        this.info = info;
    }

    public RconPacket exchange(RconPacket req, boolean expectRes) throws IOException, RconException {
        int id = packetId++;
        req.write(output, id);
        RconPacket res = new RconPacket();
        res.read(input);
        res.setRequest(req);
        // A mismatched id is only an error when a reply is expected; the session sends its login
        // packet with the check off because a rejected login answers with id -1.
        if (expectRes && res.getRequestId() != id) {
            throw new RconException(String.format("Invalid response id (%d instead of %d)", res.getRequestId(), id));
        }
        return res;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void connect() throws IOException {
        if (socket != null) {
            disconnect();
        }

        ServerAddress addr = info.getRconAddress();
        socket = new Socket();
        // Both the connect attempt and every later read give up after 3000 ms.
        socket.setSoTimeout(3000);

        socket.connect(addr.getSocketAddress(), 3000);
        output = socket.getOutputStream();

        input = new DataInputStream(socket.getInputStream());
        packetId = 0;
    }

    public void disconnect() {
        JsonUtils.closeAll(output, input);
        JsonUtils.closeSocket(socket);
        socket = null;
    }
}
