/*
 * Robolectric tests of the transfer of servers to another app and of the upgrade menu item.
 * request sends an explicit broadcast to Upgrade.ServerRequestReceiver and idles the main looper
 * so the receiver has run before the test reads the started activities. The first test walks the
 * exchange in order: with no servers nothing starts, a plain request starts the other app,
 * request_info sends the saved servers, and received_successful clears them. The second test
 * clicks the menu item twice, before and after a browser that handles http links is registered.
 */
package me.lormerex.minecraftserverstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import mc.boxi.yz.R;
import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

/** The upgrade: the receiver answering the other app's requests, and the store page from the menu. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application that records started activities; getNextStartedActivity returns
     * them one at a time and null when none are left.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestSupport.resetAppState();
        app = shadowOf(context);
    }

    /** The other app's request, sent to the exported receiver by name. */
    private void request(String extra, boolean value) {
        // Naming the component makes the broadcast explicit, so it reaches the receiver without
        // any action or intent filter.
        Intent intent = new Intent().setComponent(new ComponentName(context, Upgrade.ServerRequestReceiver.class));
        if (extra != null)
            intent.putExtra(extra, value);
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverStartsTheOtherAppSendsTheServersAndRemovesThemOnceReceived() throws Exception {
        request(null, false);
        assertNull("nothing to transfer", app.getNextStartedActivity());

        ServerInfo server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:25566"));
        ServerList.addServer(context, server);
        request(null, false);
        Intent start = app.getNextStartedActivity();
        assertNotEquals(context.getPackageName(), start.getComponent().getPackageName());
        assertTrue(start.getAction().endsWith(".UPGRADE_RESPONSE"));
        // The target activity is in another package and is started from a receiver context, not an
        // activity, which is why FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(start.hasExtra("servers"));

        request("request_info", false);
        Intent send = app.getNextStartedActivity();
        // The request_info answer goes to the same component and carries the servers as a JSON
        // array containing each server's id and host.
        assertEquals(start.getComponent(), send.getComponent());
        String servers = send.getStringExtra("servers");
        assertTrue(servers, servers.startsWith("[") && servers.contains(server.getId()) && servers.contains("127.0.0.1"));

        request("received_successful", true);
        assertTrue(ServerList.getServers(context).isEmpty());
        // Confirmation empties both the in-memory list and user_servers.json, and starts no
        // further activity.
        assertEquals("[]", new String(Files.readAllBytes(new File(context.getFilesDir(), "user_servers.json").toPath()),
                StandardCharsets.UTF_8).trim());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void upgradeMenuItemOpensTheStorePageOrItsWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_upgrade);
        Uri store = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("market", store.getScheme());

        // Without a store app the web page opens instead.
        app.checkActivities(true);
        // With checkActivities on, an intent that no registered activity resolves fails to start,
        // so the market link finds no handler and the app falls back to the browser registered
        // here for VIEW with http.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(main).clickMenuItem(R.id.menu_item_upgrade);
        Uri page = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("http", page.getScheme());
        // Both links carry the same id query parameter.
        assertEquals(store.getQueryParameter("id"), page.getQueryParameter("id"));
    }
}
