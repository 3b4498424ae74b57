/*
 * Encodes and decodes the primitive fields of binary stream formats: VarInt numbers, VarInt-length
 * UTF-8 strings, short-length UTF-16 char strings and little-endian unsigned shorts. bufferFrame
 * reads a whole length-prefixed frame into memory first, so reads on the returned stream cannot
 * run past that frame.
 */
package me.lormerex.minecraftserverstatuslib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataStreams {

    public static String readString(DataInputStream dataInputStream) throws IOException {
        int len = readVarInt(dataInputStream);
        byte[] data = readBytes(dataInputStream, len);

        return new String(data, "UTF-8");
    }

    private static byte[] readBytes(DataInputStream in, int len) throws IOException {
        // A corrupt VarInt can decode to a negative length; rejecting it here keeps the buffer
        // sizing below from failing.
        if (len < 0) {
            throw new IOException("Negative length");
        }

        // Buffers are capped at 8192 bytes so a large declared length does not allocate up front;
        // memory grows only as bytes actually arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buffer = new byte[Math.min(len, 8192)];
        int remaining = len;

        while (remaining > 0) {
            // read may return fewer bytes than asked, so the loop continues until the declared
            // length is met; e.g. len 10000 takes at least two reads.
            int bytesRead = in.read(buffer, 0, Math.min(buffer.length, remaining));

            // An end of stream before the declared length is an error rather than a short result.
            if (bytesRead == -1) {
                throw new IOException();
            }

            out.write(buffer, 0, bytesRead);
            remaining -= bytesRead;
        }

        return out.toByteArray();
    }

    public static void writeUnsignedShort(DataOutputStream out, int value) throws IOException {
        // Low byte first: 25565 (0x63DD) is written as 0xDD then 0x63; bits above 16 are dropped.
        out.write(value & 0xFF);
        out.write((value & 0xFF00) >> 8);
    }

    public static void writeString(DataOutputStream out, String data) throws IOException {
        byte[] bytes = data.getBytes("UTF-8");
        // The prefix counts encoded UTF-8 bytes, not chars, so "é" is written with length 2.
        writeVarInt(out, bytes.length);
        out.write(bytes);
    }

    /**
     * Each byte carries 7 value bits, lowest group first, with the high bit set while more follow;
     * e.g. 0xDD 0xC7 0x01 gives 93 + (71 << 7) + (1 << 14) = 25565.
     */
    public static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int i = 0;

        while (true) {
            byte currentByte = in.readByte();
            int next = i + 1;
            value |= (currentByte & 127) << (i * 7);

            // The check follows the merge, so a sixth byte throws even if it would end the number;
            // five bytes already cover the 32 bits of an int.
            if (next > 5) {
                throw new IOException("VarInt too big");
            }

            if ((currentByte & 128) != 128) {
                return value;
            }

            i = next;
        }
    }

    public static void writeCharString(DataOutputStream out, String string) throws IOException {
        char[] data = string.toCharArray();
        // The length counts UTF-16 chars, and each char is then written as two big-endian bytes.
        out.writeShort(data.length);

        for (char c : data) {
            out.writeChar(c);
        }
    }

    public static void writeVarInt(DataOutputStream out, int value) throws IOException {
        // The unsigned shift lets a negative value end after five bytes instead of looping on sign
        // bits.
        do {
            byte currentByte = (byte) (value & 127);
            value >>>= 7;

            if (value != 0) {
                currentByte |= 0x80;
            }

            out.writeByte(currentByte);
        } while (value != 0);
    }

    public static String readCharString(DataInputStream in) throws IOException {
        // A negative length makes the loop run zero times, returning an empty string.
        short length = in.readShort();
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < length; i++) {
            result.append(in.readChar());
        }

        return result.toString();
    }

    /**
     * Reads one VarInt-prefixed frame into memory and returns a stream over just that frame. A bad
     * length or an early end of the stream is printed and rethrown.
     */
    public static DataInputStream bufferFrame(DataInputStream in) throws IOException {
        DataInputStream wrappedInput = in;

        try {
            int len = readVarInt(in);
            byte[] data = readBytes(wrappedInput, len);

            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            wrappedInput = new DataInputStream(byteStream);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return wrappedInput;
    }

}
