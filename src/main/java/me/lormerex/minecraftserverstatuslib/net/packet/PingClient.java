/*
 * Queries a game server over UDP and turns the answer into a ServerResponse. query opens a
 * connected socket, publishes it in the static field so closeSocket can abort it, and runs two
 * exchanges. The handshake answer gives the token, which the second request carries; readFullStat
 * then parses that answer through Reader. Each answer is checked for type and session id before
 * any string is read, and every failure becomes an error response instead of an exception.
 */
package me.lormerex.minecraftserverstatuslib.net.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.PlayerSample;
import me.lormerex.minecraftserverstatuslib.server.response.PlayersInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

/**
 * The game server's UDP query on the server's query address: a handshake (type 9) returns a
 * challenge token, and a full stat request (type 0) with that token returns the key/value section
 * followed by the names of the players online.
 */
public final class PingClient {

    /**
     * The socket of the running query, so closeSocket can abort it from another thread.
     */
    private static volatile DatagramSocket socket;

    /**
     * Only getQueryAddress is read while querying.
     */
    private final ServerInfo config;

    public PingClient(ServerInfo config) {
        this.config = config;
    }

    public static void closeSocket() {
        // Closing the socket makes a blocked receive throw SocketException, so the running query
        // returns CONNECTION.
        JsonUtils.closeDatagramSocket(socket);
    }

    public ServerInfo getConfig() {
        return config;
    }

    /**
     * Never returns null: an unknown host gives RESOLVE, no answer (or an aborted query) gives
     * CONNECTION and a malformed answer COMMUNICATION.
     */
    public ServerResponse query() {
        DatagramSocket datagramSocket = null;
        try {
            InetSocketAddress address = config.getQueryAddress().getSocketAddress();
            if (address.isUnresolved()) {
                return new ServerResponse(ErrorType.RESOLVE);
            }
            datagramSocket = new DatagramSocket();
            socket = datagramSocket;
            // The timeout applies to each receive, so the two exchanges can together wait about 6
            // seconds.
            datagramSocket.setSoTimeout(3000);
            // Connecting limits receives to this address, and it lets an unreachable port surface
            // as an exception.
            datagramSocket.connect(address);
            // Session ids keep only the low 4 bits of each byte.
            int sessionId = (int) System.nanoTime() & 0x0F0F0F0F;

            byte[] reply = exchange(datagramSocket, 9, sessionId, null);
            // The handshake answer is one decimal string. A non-numeric answer throws
            // NumberFormatException, which makes the result COMMUNICATION.
            int token = Integer.parseInt(new Reader(reply, sessionId, 9).readString().trim());

            // The measured speed covers only the full stat round trip, converted from nanoseconds
            // to whole milliseconds.
            long start = System.nanoTime();
            reply = exchange(datagramSocket, 0, sessionId, token);
            int speed = (int) ((System.nanoTime() - start) / 1_000_000L);
            return readFullStat(new Reader(reply, sessionId, 0), speed);
        } catch (SocketTimeoutException e) {
            return new ServerResponse(ErrorType.CONNECTION);
        } catch (SocketException e) {
            // Also a closed port (PortUnreachableException) and a socket closed by closeSocket.
            return new ServerResponse(ErrorType.CONNECTION);
        } catch (Exception e) {
            e.printStackTrace();
            return new ServerResponse(ErrorType.COMMUNICATION);
        } finally {
            // The static field is cleared only if it still holds this query's socket, so a newer
            // query's socket is not forgotten.
            if (socket == datagramSocket) {
                socket = null;
            }
            JsonUtils.closeDatagramSocket(datagramSocket);
        }
    }

    /**
     * Sends one request (magic 0xFE 0xFD, type, session id, then for a full stat the token and 4
     * padding bytes) and returns the answer.
     */
    private static byte[] exchange(DatagramSocket datagramSocket, int type, int sessionId, Integer token) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The handshake request is 7 bytes; the full stat request adds 8 more, for 15.
        out.writeByte(0xFE);
        out.writeByte(0xFD);
        out.writeByte(type);
        out.writeInt(sessionId);
        if (token != null) {
            out.writeInt(token);
            out.writeInt(0);
        }
        out.flush();
        byte[] data = bytes.toByteArray();
        datagramSocket.send(new DatagramPacket(data, data.length));

        // This is the largest UDP payload over IPv4, so no answer is cut short by the buffer.
        byte[] buffer = new byte[65507];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        datagramSocket.receive(packet);
        // Only the received bytes are copied, so Reader's bounds match the answer's real length.
        byte[] reply = new byte[packet.getLength()];
        System.arraycopy(buffer, 0, reply, 0, reply.length);
        return reply;
    }

    /**
     * The key/value section (after 11 padding bytes) ends with an empty key, the player section
     * (after 10 padding bytes) with an empty name.
     */
    private static ServerResponse readFullStat(Reader reader, int speed) throws IOException {
        reader.skip(11);
        Map<String, String> values = new HashMap<>();
        // Strings alternate key then value. Example: "numplayers", "3", "maxplayers", "20", then
        // an empty key ends the loop.
        for (String key = reader.readString(); !key.isEmpty(); key = reader.readString()) {
            values.put(key, reader.readString());
        }
        List<PlayerSample> names = new ArrayList<>();
        // An answer that ends after the key/value section yields an empty player list instead of
        // an error.
        if (reader.hasMore()) {
            reader.skip(10);
            for (String name = reader.readString(); !name.isEmpty(); name = reader.readString()) {
                names.add(new PlayerSample(null, name));
            }
        }
        // A missing key counts as 0. A non-numeric value throws, and query reports COMMUNICATION.
        int online = parseInt(values.get("numplayers"));
        int max = parseInt(values.get("maxplayers"));
        ServerResponse response = new ServerResponse(0, values.get("version"), values.get("hostname"), online, max);
        response.setPlayers(new PlayersInfo(online, max, names.toArray(new PlayerSample[names.size()])));
        response.setSpeed(speed);
        return response;
    }

    private static int parseInt(String value) {
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * Reads the null-terminated strings of an answer after checking its type and session id.
     */
    private static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data, int sessionId, int type) throws IOException {
            this.data = data;
            // The first byte must equal the request type, and the next four, read big-endian, must
            // equal the session id sent. Example: session 0x01020304 needs bytes 01 02 03 04.
            if (data.length < 5 || data[0] != type
                    || ((data[1] & 0xFF) << 24 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | (data[4] & 0xFF)) != sessionId) {
                throw new IOException("Invalid query answer");
            }
            pos = 5;
        }

        boolean hasMore() {
            return pos < data.length;
        }

        void skip(int count) throws IOException {
            if (pos + count > data.length) {
                throw new IOException("Query answer too short");
            }
            pos += count;
        }

        String readString() throws IOException {
            int end = pos;
            // Scans for the zero terminator; the string is the bytes before it.
            while (end < data.length && data[end] != 0) {
                end++;
            }
            // Without a terminator the answer is treated as malformed, so an untrusted length
            // never sends the read past the data.
            if (end == data.length) {
                throw new IOException("Unterminated string in query answer");
            }
            String result = new String(data, pos, end - pos, Charset.forName("UTF-8"));
            // Moves past the terminator, so consecutive calls walk the answer string by string.
            pos = end + 1;
            return result;
        }
    }
}
