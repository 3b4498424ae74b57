/*
 * Exercises the app's ways of asking a server for its status, each against a local GameServer. The
 * status ping is called directly through ServerInfo.ping. The legacy ping is reached through the
 * main screen's add box, and the UDP query through a hand-written user_servers.json. A shared
 * server with three players and a capacity of 20 is started before each test and stopped after it;
 * the old-version test starts and stops its own second server. One test needs no network and
 * checks the text handling the replies rely on: chat codes and UTF-8 packet strings.
 */
package me.lormerex.minecraftserverstatuslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.PlayerSample;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.DataStreams;
import stubs.GameServer;

/**
 * The status ping, job 20's legacy ping of old servers and, job 16, the UDP query with its
 * fallback, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    private GameServer game;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        context = RuntimeEnvironment.getApplication();
        game = new GameServer("world", "A stand-in server", Arrays.asList("Alice", "Bob", "Carol"), 20, "secret").start();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private ServerResponse ping(ServerInfo server) {
        // A one-element array lets the anonymous callback store the response, since a captured
        // local variable must be effectively final.
        final ServerResponse[] result = new ServerResponse[1];
        // result[0] is read as soon as ping returns, with no wait. This helper therefore relies on
        // ping calling onResult before it returns; a later answer would leave null.
        server.ping(context, new PingCallback() {
            @Override
            public void onResult(ServerInfo server, ServerResponse response) {
                result[0] = response;
            }

            @Override
            public boolean onResponseCheck(ServerInfo server, ServerResponse response) {
                return false;
            }
        });
        return result[0];
    }

    private static List<String> names(ServerResponse response) {
        List<String> names = new ArrayList<>();
        // For a status ping the sample holds the names the GameServer was built with, in order.
        for (PlayerSample sample : response.getPlayers().getSample()) {
            names.add(sample.getName());
        }
        return names;
    }

    @Test
    public void statusPingAnswersOnlineAndFailsOnAClosedPort() throws Exception {
        ServerInfo server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:" + game.getGamePort()));
        ServerResponse response = ping(server);
        assertEquals(ErrorType.NONE, response.getError());
        assertEquals("A stand-in server", response.getDescription().getText());
        assertEquals("1.12.2", response.getVersion().getName());
        // Joined as online/max so one assertion checks both: three names and a capacity of 20 give
        // "3/20".
        assertEquals("3/20", response.getPlayers().getOnline() + "/" + response.getPlayers().getMax());
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(response));

        // closedPort gives a port with nothing listening. The refused connection comes back inside
        // the response as ErrorType.CONNECTION, and ping still returns normally.
        ServerInfo closed = new ServerInfo("Closed", ServerAddress.parse("127.0.0.1:" + TestSupport.closedPort()));
        assertEquals(ErrorType.CONNECTION, ping(closed).getError());
    }

    @Test
    public void descriptionCodesAndPacketStringsKeepEveryCharacter() throws Exception {
        // a colour with a format: the colour code first, since a colour ends the formats before it
        ServerResponse response = ServerResponse.fromJson("{\"description\":{\"text\":\"Hi\",\"color\":\"gold\",\"bold\":true}}");
        assertEquals("\u00a76\u00a7lHi\u00a7r", response.getDescription().getText());
        // an unknown code character is shown with its marker
        assertEquals("a\u00a7zb", ChatFormatter.stripColors("a\u00a7zb"));
        assertEquals("a\u00a7zb", ChatFormatter.toHtml("a\u00a7zb"));
        // a packet string's length counts its UTF-8 bytes
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // é takes two bytes in UTF-8, so this string is one byte longer than its char count. A
        // length prefix counting chars would break the round trip.
        DataStreams.writeString(new DataOutputStream(bytes), "caf\u00e9.example");
        assertEquals("caf\u00e9.example", DataStreams.readString(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    }

    private static String text(ListView list, int id) {
        // getChildAt(0) is the first laid-out row view, not adapter position 0. The wait below
        // checks getChildCount before calling this.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Job 20: a server from before 1.7 hangs up on the current ping; the legacy one answers. */
    @Test
    public void anOldServerAddedOnTheMainScreenShowsOnlineThroughTheLegacyPing() throws Exception {
        // Built separately and set to report version 1.6.4, so only the legacy ping gets an answer
        // from it.
        GameServer old = new GameServer("old", "An old server", Arrays.asList("Alice", "Bob", "Carol", "Dave"), 16, "secret")
                .setVersion("1.6.4", 78).start();
        // try/finally stops this extra server even when a wait times out, since tearDown only
        // stops the shared one.
        try {
            Activity main = TestSupport.launchMain();
            ((EditText) main.findViewById(ViewIds.edit_add_address)).setText("127.0.0.1:" + old.getGamePort());
            main.findViewById(ViewIds.button_add).performClick();
            ListView list = main.findViewById(ViewIds.list);
            // Waits for the row and its description together, because the row can exist before the
            // reply has filled it in.
            TestSupport.waitFor(() -> list.getChildCount() == 1 && "An old server".equals(text(list, ViewIds.text_description)));
            // Four names and a capacity of 16 give "4/16". startsWith allows any text after the
            // count.
            assertTrue(text(list, ViewIds.text_players).startsWith("4/16"));
            // The kind is read from the saved server list, so it shows the change was stored on
            // the server and not only shown in the row.
            assertEquals(1, ServerList.getServers(context).get(0).getKind());
        } finally {
            old.stop();
        }
    }

    private static String server(String name, int port, int queryPort) {
        // Builds one entry of user_servers.json by hand: a display name, the game address and a
        // separate queryAddress, both on 127.0.0.1.
        return "{\"displayName\":\"" + name + "\",\"address\":{\"hostName\":\"127.0.0.1\",\"port\":" + port
                + "},\"queryAddress\":{\"hostName\":\"127.0.0.1\",\"port\":" + queryPort + "}}";
    }

    @Test
    public void withQueryOnTheListQueriesOverUdpAndFallsBackToThePing() throws Exception {
        int closed;
        // Binding port 0 and closing the socket at once leaves a UDP port that was free a moment
        // ago and has no listener, so a query sent there gets no answer.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Written before launchMain so the list is read from this file, with Query at index 0 and
        // NoQuery at index 1 as the checks below expect.
        Files.write(new File(context.getFilesDir(), "user_servers.json").toPath(),
                ("[" + server("Query", game.getGamePort(), game.getQueryPort()) + ","
                        + server("NoQuery", game.getGamePort(), closed) + "]").getBytes(StandardCharsets.UTF_8));
        // Turns on the query path that both saved servers then take.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_query", true).commit();

        TestSupport.launchMain();
        final List<ServerInfo> servers = ServerList.getServers(context);
        // The second server is also waited on until its phase leaves 0, because its response alone
        // isn't enough: its phase is read below as -1.
        TestSupport.waitFor(() -> servers.get(0).getResponse() != null && servers.get(1).getResponse() != null
                && servers.get(1).getPhase() != 0);

        // the query: phase 1, the full player list
        ServerResponse query = servers.get(0).getResponse();
        assertEquals(1, servers.get(0).getPhase());
        // The names come from the query reply, and all three players are listed.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names(query));
        assertEquals("A stand-in server", query.getDescription().getText());
        // no answer on the query port: marked -1 and answered by the status ping
        ServerResponse ping = servers.get(1).getResponse();
        assertEquals(-1, servers.get(1).getPhase());
        assertEquals(ErrorType.NONE, ping.getError());
        assertEquals(3, ping.getPlayers().getOnline());
    }
}
