package me.lormerex.minecraftserverstatuslib.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lormerex.minecraftserverstatuslib.MainApplication;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;

/**
 * The saved server list (user_servers.json), the start-up migrations and the query queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetAppState();
    }

    private ServerInfo add(int port) {
        // The port makes both the name and the address unique, so every add in a test succeeds.
        ServerInfo server = new ServerInfo("server " + port, ServerAddress.parse("127.0.0.1:" + port));
        assertTrue(ServerList.addServer(context, server));
        return server;
    }

    @Test
    public void aSavedListReadsBackWithEveryField() throws Exception {
        ServerInfo server = new ServerInfo("Home", ServerAddress.parse("127.0.0.1:25570"));
        // The map address has a path and its own port 8124; the saved file must hold a "path" key
        // for it.
        server.setMapAddress(ServerAddress.parseWithPort("127.0.0.1/map", 8124));
        server.setRconPort(25580);
        server.queryAddress = ServerAddress.parse("127.0.0.1:25571");
        server.updateInterval = 120000;
        server.setLastUpdate(1000L);
        server.faviconTime = 2000L;
        server.setEnabled(true);
        server.setExpanded(true);
        ServerResponse response = ServerResponse.fromJson("{\"version\":{\"name\":\"1.12.2\",\"protocol\":340},"
                + "\"players\":{\"max\":20,\"online\":1,\"sample\":[{\"name\":\"Alice\",\"id\":\"0-1\"}]},"
                + "\"description\":{\"text\":\"Hello\"},\"favicon\":\"data:image/png;base64,AAAA\"}");
        response.setSpeed(12);
        server.setResponse(response);
        // The history holds one success and one CONNECTION failure, so both kinds of entry are
        // written.
        server.getHistory().addResult(response);
        server.getHistory().addEntry(new PingEntry(3000L, ErrorType.CONNECTION));
        NotificationRule rule = new NotificationRule();
        rule.setNotifyType(1);
        rule.setLevel(5);
        server.getNotifications().add(rule);
        ServerList.addServer(context, server);

        String saved = new String(Files.readAllBytes(context.getFileStreamPath("user_servers.json").toPath()), "UTF-8");
        // Each key is matched as a quote plus the key's start, so entries such as e":1 and
        // uiMaximized":true check a value as well as a key.
        for (String key : new String[] {"id", "displayName", "address", "mapAddress", "path", "queryAddress", "rconAddress",
                "notifications", "level", "updateInterval", "lastUpdate", "faviconUpdate", "response", "sample", "favicon",
                "statsEnabled", "stats", "e\":1", "uiMaximized\":true"}) {
            assertTrue(key, saved.contains("\"" + key));
        }
        // After the reset the list is read from the file and serialized again. Equal text shows
        // nothing was lost or changed in the round trip.
        TestSupport.resetAppState();
        assertEquals(saved, JsonUtils.toJson(ServerList.getServers(context)));
    }

    @Test
    public void startUpTakesOverTheOldSettingsAndServerListOnce() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing app_version makes this look like a start with no stored version. useQuery and
        // checkPE must be carried over into the current settings and removed, as asserted below.
        prefs.edit().putBoolean("useQuery", true).putBoolean("checkPE", true).remove("app_version").commit();
        SharedPreferences old = context.getSharedPreferences("MainLibActivity", Context.MODE_PRIVATE);
        // An old-format list in the MainLibActivity preferences; the ports checked below, 25570,
        // 8124 and 25580, come from it.
        old.edit().putString("servers", "Old´127.0.0.1:25570´´´´127.0.0.1:8124´´25580|").commit();
        // A file the start-up drops, created with two bytes so its removal can be seen.
        Files.write(context.getFileStreamPath("search_config.json").toPath(), new byte[] {'{', '}'});

        ((MainApplication) context).onCreate();
        // a start with no version stored stores it and drops the old versions' files
        assertTrue(prefs.getInt("app_version", -1) != -1);
        assertFalse(context.getFileStreamPath("search_config.json").exists());
        assertTrue(AppSettings.isQueryEnabled(context));
        assertTrue(AppSettings.isPocketEdition(context));
        assertFalse(prefs.contains("useQuery") || prefs.contains("checkPE"));

        // The imported server is the only entry, at index 0.
        ServerInfo server = ServerList.getServers(context).get(0);
        assertEquals(25570, server.getAddress().getPort());
        assertEquals(8124, server.getMapAddress().getPort());
        assertEquals(25580, server.getRconAddress().getPort());
        // The old list is removed, so a later start can't import it again.
        assertFalse(old.contains("servers"));

        // the next start reads the list from its file, once
        TestSupport.resetAppState();
        // One entry with the same id shows the old list wasn't imported a second time.
        assertEquals(1, ServerList.getServers(context).size());
        assertEquals(server.getId(), ServerList.getServers(context).get(0).getId());
    }

    @Test
    public void anUnreadableListIsKeptAsideAndEqualAddressesAreOneKey() throws Exception {
        // The bytes stop in the middle of an object, so the list can't be parsed.
        byte[] broken = "[{\"displayName\":\"Home\",".getBytes("UTF-8");
        Files.write(context.getFileStreamPath("user_servers.json").toPath(), broken);
        // An unreadable file gives an empty list rather than an exception.
        assertEquals(0, ServerList.getServers(context).size());
        add(25570);
        // After the next save, the unreadable bytes are kept unchanged in user_servers.json.bak.
        assertTrue(Arrays.equals(broken, Files.readAllBytes(context.getFileStreamPath("user_servers.json.bak").toPath())));

        // An address with no port and the same host with 25565 are equal and hash alike, so the
        // set keeps one of them.
        assertEquals(1, new HashSet<>(Arrays.asList(ServerAddress.parse("host"), ServerAddress.parse("host:25565"))).size());
    }

    @Test
    public void theQueueTakesNoDuplicateAndPurgeKeepsBackgroundServers() throws Exception {
        // Five servers: two plain ones, one with stats on, one with a notification rule and one
        // shown by widget 7. The last three are the ones purge must keep.
        ServerInfo running = add(1);
        ServerInfo plain = add(2);
        ServerInfo stats = add(3);
        stats.setEnabled(true);
        ServerInfo rule = add(4);
        rule.getNotifications().add(new NotificationRule());
        ServerInfo widget = add(5);
        WidgetConfig config = new WidgetConfig();
        config.setServerId(widget.getId());
        WidgetConfig.save(context, 7, config);

        // the first request runs (its result waits for the main looper), the others queue
        for (ServerInfo server : new ServerInfo[] {running, plain, stats, rule, widget}) {
            // submit returns true for a new request and false while the same server is already
            // running or queued.
            assertTrue(QueryScheduler.submit(context, null, server));
            assertFalse(QueryScheduler.submit(context, null, server));
        }

        // purge drops the running and queued requests of servers with no stats, rule or widget.
        QueryScheduler.purge(context);
        assertFalse(running.isPinging(context));
        assertFalse(plain.isPinging(context));
        assertTrue(stats.isPinging(context));
        assertTrue(rule.isPinging(context));
        assertTrue(widget.isPinging(context));

        // the kept queries end here, with no widget left to redraw
        WidgetConfig.delete(context, 7);
        TestSupport.waitFor(() -> !stats.isPinging(context) && !rule.isPinging(context) && !widget.isPinging(context));
    }
}
