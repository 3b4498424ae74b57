/*
 * Runs the framed status exchange. It sends a handshake with protocol 107 and next state 1 plus a
 * status request, then reads frames in a loop. Each status frame is parsed into a ServerResponse.
 * If onResponseCheck accepts it, the result is reported at once. Otherwise a PingRequest is sent,
 * and the next frame with a different id is taken as its reply and timed. Parse failures are
 * reported as a COMMUNICATION error.
 */
package me.lormerex.minecraftserverstatuslib.net.ping.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.DataStreams;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class StatusPinger implements PingProtocol {
    @Override
    public void ping(ServerInfo server, ServerAddress address, PingCallback callback, DataInputStream in, DataOutputStream out) throws IOException {
        // build handshake and status request packets
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        // Both packets go into one buffer so they reach the server in a single write.
        DataOutputStream dataOutputStream = new DataOutputStream(arrayOutputStream);
        new Handshake(107, address.getHost(), address.getPort(), 1).write(dataOutputStream);
        new StatusRequest().write(dataOutputStream);

        // send packet
        byte[] data = arrayOutputStream.toByteArray();
        JsonUtils.closeQuietly(dataOutputStream);
        out.write(data);
        out.flush();

        // ping keeps the first status latency; a reading of 0, e.g. under 1 ms, is measured again
        // on a later status frame.
        int ping = 0;
        long pingStart = System.nanoTime();

        ServerResponse serverResponse = null;

        PingRequest pingRequest;
        DataInputStream buffer;
        while (true) {
            StatusResponse statusResponse = new StatusResponse();

            pingRequest = new PingRequest(0);
            buffer = DataStreams.bufferFrame(in);
            int packetId = DataStreams.readVarInt(buffer);

            // Once a status response exists, a frame with any other id ends the loop as the ping
            // reply; a repeated status frame is parsed again.
            if (serverResponse != null && packetId != statusResponse.getPacketId()) break;

            try {
                statusResponse.readData(buffer);
                // A failed JSON parse leaves this null, so setTime below throws and the catch
                // reports a communication error.
                serverResponse = statusResponse.getResponse();

                serverResponse.setTime(System.currentTimeMillis());

                if (ping == 0) ping = elapsedMillis(pingStart);
                serverResponse.setSpeed(ping);

                if (callback.onResponseCheck(server, serverResponse)) {
                    callback.onResult(server, serverResponse);
                    return;
                }
            } catch (Exception e) {
                callback.onResult(server, new ServerResponse(ErrorType.COMMUNICATION));
                return;
            }

            // The timer restarts so the speed reported after the loop covers only the PingRequest
            // round trip.
            pingStart = System.nanoTime();

            // ping it
            new PingRequest().write(out);
            out.flush();
        }

        try {
            pingRequest.readData(buffer);
            serverResponse.setTime(System.currentTimeMillis());
            serverResponse.setSpeed(elapsedMillis(pingStart));
            callback.onResult(server, serverResponse);
        } catch (Exception e) {
            callback.onResult(server, new ServerResponse(ErrorType.COMMUNICATION));
        }
    }

    private int elapsedMillis(long nanos) {
        // Nanoseconds to whole milliseconds, truncating: 45,900,000 ns elapsed gives 45.
        return (int) ((System.nanoTime() - nanos) / 1_000_000L);
    }
}
