/*
 * Scans the local network for Pocket Edition servers on a background thread and publishes what it
 * finds. start launches at most one scan thread, and scan loops for the scan period, sending pings
 * and passing each datagram to readPong. After each parsed pong, scan merges it into the shown
 * list, and at the end it replaces that list with this scan's servers. publish is the only writer
 * of the volatile results, and it broadcasts only when the list actually changes. getResults and
 * clearResults read and reset that shared list from other threads.
 */
package me.lormerex.minecraftserverstatuslib.net.ping2;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

/**
 * Finds Pocket Edition servers on the local network. A background thread sends the unconnected
 * ping (id 0x01, time, offline magic, client guid) to the "lan_broadcast_address" setting, the LAN
 * broadcast 255.255.255.255:19132 by default, once a second for 3 seconds, and reads the
 * unconnected pongs (id 0x1C) that answer it. Each change of the results sends the list's update
 * broadcast.
 */
public final class LanScanner {

    /**
     * Sent in every ping and required byte for byte in every pong.
     */
    private static final byte[] MAGIC = {0x00, (byte) 0xFF, (byte) 0xFF, 0x00, (byte) 0xFE, (byte) 0xFE,
            (byte) 0xFE, (byte) 0xFE, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, 0x12, 0x34, 0x56, 0x78};

    /**
     * Chosen once per class load and sent unchanged in every ping of every scan.
     */
    private static final long CLIENT_GUID = new Random().nextLong();

    /**
     * Replaced as a whole, never changed in place, so the list adapter can read it on the main
     * thread while a scan runs.
     */
    private static volatile List<ServerItem> results = Collections.emptyList();

    /**
     * Read and written only inside the synchronized start.
     */
    private static Thread scanThread;

    private LanScanner() {
    }

    /**
     * Does nothing while a scan is still running.
     */
    public static synchronized void start(Context context) {
        if (scanThread != null && scanThread.isAlive()) {
            return;
        }
        // The thread keeps the application context instead of the caller's, which may be an
        // Activity, for the whole scan.
        final Context appContext = context.getApplicationContext();
        final ServerAddress target = ServerAddress.parseWithPort(AppSettings.getLanBroadcastAddress(context), 19132);
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scan(appContext, target);
            }
        }, "LanScanner");
        scanThread.start();
    }

    public static void clearResults() {
        results = Collections.emptyList();
    }

    public static List<ServerItem> getResults() {
        return results;
    }

    /**
     * New and changed servers are shown as their pongs arrive; at the end the results become the
     * servers that answered this scan.
     */
    static void scan(Context context, ServerAddress target) {
        Map<String, ServerEntry> found = new LinkedHashMap<>();
        DatagramSocket socket = null;
        try {
            InetAddress targetAddress = InetAddress.getByName(target.getHost());
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // The short timeout wakes the loop four times a second, so the deadline and the next
            // ping time are checked often.
            socket.setSoTimeout(250);
            byte[] buffer = new byte[2048];
            long end = System.currentTimeMillis() + 3000L;
            long nextPing = 0;
            for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
                if (now >= nextPing) {
                    // 1 + 8 + 16 + 8 = 33 bytes: the id, the current time, MAGIC and the guid.
                    byte[] ping = ByteBuffer.allocate(33).put((byte) 0x01).putLong(now).put(MAGIC)
                            .putLong(CLIENT_GUID).array();
                    socket.send(new DatagramPacket(ping, ping.length, targetAddress, target.getPort()));
                    nextPing = now + 1000L;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A timeout only goes round again, re-reading the clock.
                    continue;
                }
                ServerEntry entry = readPong(packet);
                if (entry != null) {
                    // Keyed by "address:port", so repeated pongs from one server replace its entry
                    // instead of adding another.
                    found.put(entry.getAddress(), entry);
                    // Merges into what is already shown, so servers from the previous scan stay
                    // visible until this scan finishes.
                    Map<String, ServerEntry> shown = new LinkedHashMap<>();
                    for (ServerItem item : results) {
                        // The casts hold because publish only ever stores ServerEntry lists.
                        shown.put(((ServerEntry) item).getAddress(), (ServerEntry) item);
                    }
                    shown.put(entry.getAddress(), entry);
                    publish(context, shown.values());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtils.closeDatagramSocket(socket);
        }
        // Runs even after an exception, so servers that did not answer this scan are dropped.
        publish(context, found.values());
    }

    /**
     * Skipped once the setting is off, so a scan still running doesn't bring back cleared results.
     */
    private static synchronized void publish(Context context, Collection<ServerEntry> entries) {
        if (!AppSettings.isPocketEdition(context)) {
            return;
        }
        List<ServerItem> list = new ArrayList<ServerItem>(entries);
        // The comparison is by position, so the same servers in a different order also count as a
        // change.
        boolean changed = list.size() != results.size();
        for (int i = 0; !changed && i < list.size(); i++) {
            ServerEntry entry = (ServerEntry) list.get(i), shownEntry = (ServerEntry) results.get(i);
            // Comparing the raw pong string catches any change in name, version or player counts.
            changed = !entry.getAddress().equals(shownEntry.getAddress()) || !entry.pong.equals(shownEntry.pong);
        }
        if (changed) {
            // An unmodifiable copy is stored, so readers can never change the shared list.
            results = Collections.unmodifiableList(list);
            ServerList.sendUpdateBroadcastAll(context);
        }
    }

    /**
     * An unconnected pong: id 0x1C, time, server guid, magic, then a length-prefixed string
     * "MCPE;motd;protocol;version;online;max;...". Returns null for anything else.
     */
    static ServerEntry readPong(DatagramPacket packet) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(packet.getData(), packet.getOffset(), packet.getLength());
            // 35 is the fixed part: 1 id byte, two 8-byte longs, 16 magic bytes and the 2-byte
            // length.
            if (buf.remaining() < 35 || buf.get() != 0x1C) {
                return null;
            }
            // The echoed time and the server guid are skipped unused.
            buf.getLong();
            buf.getLong();
            byte[] magic = new byte[MAGIC.length];
            buf.get(magic);
            // The length is read as unsigned, and it must fit in what remains of the packet.
            int length = buf.getShort() & 0xFFFF;
            if (!Arrays.equals(magic, MAGIC) || length > buf.remaining()) {
                return null;
            }
            byte[] data = new byte[length];
            buf.get(data);
            String pong = new String(data, Charset.forName("UTF-8"));
            // The -1 limit keeps trailing empty fields, so the field count reflects the whole
            // string.
            String[] parts = pong.split(";", -1);
            if (parts.length < 6 || !parts[0].equals("MCPE")) {
                return null;
            }
            // Example: "MCPE;My World;100;1.0;2;10" gives protocol 100, version "1.0", motd "My
            // World", 2 online and 10 max.
            ServerResponse response = new ServerResponse(Integer.parseInt(parts[2].trim()), parts[3], parts[1],
                    Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()));
            InetAddress sender = packet.getAddress();
            // getHostName may do a reverse lookup, which can block; the key uses the numeric
            // address instead.
            return new ServerEntry(sender.getHostAddress() + ":" + packet.getPort(), sender.getHostName(),
                    response, pong);
        } catch (Exception e) {
            // Any parse failure, such as a non-numeric count, makes the packet ignored.
            return null;
        }
    }
}
