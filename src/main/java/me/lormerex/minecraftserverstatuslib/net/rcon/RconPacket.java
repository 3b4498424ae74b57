/*
 * One RCON packet in little-endian framing: a 4-byte length, then request id and type, then the
 * payload as ASCII followed by a null byte and one more null byte. write stamps the given id and
 * sends the encoded bytes, while read fills an empty packet from the stream. A reply also holds
 * the request it answers, set by the connection, so the display can show which command produced
 * it.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RconPacket {
    private int type;
    private String payload;
    private int requestId;
    private RconPacket request;

    public RconPacket() {}

    public RconPacket(int type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Reads len bytes in chunks of at most 4096, stopping early if the stream ends, then skips one
     * terminator byte. With len 0 or less it only skips the terminator and returns null.
     */
    private String readString(InputStream input, int len) throws IOException {
        String result = null;
        if(len > 0) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[Math.min(len, 4096)];
                int remaining = len;
                while (remaining > 0) {
                    int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
                    if (n < 0) {
                        break;
                    }
                    bytes.write(chunk, 0, n);
                    remaining -= n;
                }
                input.skip(1);
                result = new String(bytes.toByteArray(), "US-ASCII");
            }
            catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            input.skip(1);
        }
        return result;
    }

    private void writeString(ByteBuffer buf, String str) {
        try {
            if(str != null && str.length() > 0)
                buf.put(str.getBytes("US-ASCII"));
            buf.put((byte)0);
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: payload "list" gives len 8 + 4 + 2 = 14, so the buffer is 18 bytes, with the length
     * field itself in front.
     */
    private byte[] encode() {
        // Length covers request id, type, payload and the two null terminators
        int len = 8 + payload.length() + 2;
        ByteBuffer buf = ByteBuffer.allocate(4 + len).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(len)
                .putInt(requestId)
                .putInt(type);
        writeString(buf, payload);
        writeString(buf, null);
        ((Buffer) buf).rewind();
        return buf.array();
    }

    public int getRequestId() {
        return requestId;
    }

    public void read(DataInputStream input) throws IOException {
        // Header: length, request id, type (little-endian)
        byte[] header = new byte[12];
        ByteBuffer buf = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        input.readFully(header);
        int len = buf.getInt();
        requestId = buf.getInt();
        type = buf.getInt();
        // The length counts id and type (8 bytes) plus two terminators, so a length of 14 means a
        // 4-byte payload; readString consumes the first terminator and the next call the second.
        payload = readString(input, len - 8 - 2);
        readString(input, 0);
    }

    public void write(OutputStream output, int id) throws IOException {
        this.requestId = id;
        output.write(encode());
    }

    public void setRequest(RconPacket request) {
        this.request = request;
    }

    public int getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public RconPacket getRequest() {
        return request;
    }
}
