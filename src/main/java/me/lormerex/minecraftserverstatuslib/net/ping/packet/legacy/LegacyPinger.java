/*
 * Runs the legacy status exchange. A ping request and a host packet are written, then one
 * LegacyStatusResponse is read and passed to the callback. getProtocolId supplies the 0x7F byte
 * that LegacyHostPacket embeds.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet.legacy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingProtocol;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

public class LegacyPinger implements PingProtocol {
    public static byte getProtocolId() {
        return 0x7F;
    }

    @Override
    public void ping(ServerInfo server, ServerAddress address, PingCallback callback,
                     DataInputStream in, DataOutputStream out) throws IOException {
        // The timer starts before sending, so the reported speed includes writing both packets as
        // well as waiting for the reply.
        long pingStart = System.nanoTime();

        new LegacyPingRequest().write(out);

        new LegacyHostPacket(address.getHost(), address.getPort()).write(out);

        LegacyStatusResponse statusResponse = new LegacyStatusResponse();

        // A wrong id, a read error, or a reply that LegacyStatusResponse does not turn into a
        // response all give a COMMUNICATION result instead.
        if (!statusResponse.readPacket(in) || statusResponse.getResponse() == null) {
            callback.onResult(server, new ServerResponse(ErrorType.COMMUNICATION));
            return;
        }

        ServerResponse serverResponse = statusResponse.getResponse();

        if (!serverResponse.hasError()) {
            serverResponse.setTime(System.currentTimeMillis());
            serverResponse.setSpeed((int) ((System.nanoTime() - pingStart) / 1_000_000L));
        }
        // The check's result is ignored; onResult is called either way.
        callback.onResponseCheck(server, serverResponse);
        callback.onResult(server, serverResponse);
    }

}
