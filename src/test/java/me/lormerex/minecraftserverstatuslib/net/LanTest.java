/*
 * Checks that a LAN announcement from a local GameServer reaches the main list as a section row
 * followed by one server row. The broadcast address preference is pointed at the game server's LAN
 * port before the main activity is launched. Only after launch is pocket_edition switched on and
 * the Refresh item clicked to start the scan. The test then polls until the adapter holds exactly
 * two rows.
 */
package me.lormerex.minecraftserverstatuslib.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import stubs.GameServer;

/**
 * Job 17: with "pocket_edition" on, the main list finds the stand-in's LAN announcement and shows
 * it under the section row.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    private GameServer game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // Of these arguments only the name, which the server row must show, is checked below,
        // together with the LAN port the server opens.
        game = new GameServer("world", "Pocket stand-in", Arrays.asList("Alice"), 10, "secret").start();
    }

    @After
    public void tearDown() {
        // Each test starts its own GameServer, so each must stop it here.
        game.stop();
    }

    @Test
    public void pocketEditionServersShowUnderTheSectionRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Set before the main activity is launched. The row's address text below must equal this
        // same host and port string.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("lan_broadcast_address", "127.0.0.1:" + game.getLanPort()).commit();
        Activity activity = TestSupport.launchMain();
        // turned on as Settings does, then the list's Refresh starts the scan; its results come
        // in by the list's update broadcast
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pocket_edition", true).commit();
        shadowOf(activity).clickMenuItem(ViewIds.menu_item_refresh);

        final ListView list = (ListView) activity.findViewById(ViewIds.list);
        // Two rows means the section header at position 0 and one found server at position 1.
        // waitFor polls because the count only changes once the scan's results arrive.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        // getView with a null convertView builds each row fresh, so the texts read are the ones
        // the adapter binds for that position.
        View section = adapter.getView(0, null, list);
        assertEquals("Pocket Edition servers on your network",
                ((TextView) section.findViewById(ViewIds.text)).getText().toString());
        View row = adapter.getView(1, null, list);
        assertEquals("Pocket stand-in", ((TextView) row.findViewById(ViewIds.text_name)).getText().toString());
        assertEquals("127.0.0.1:" + game.getLanPort(), ((TextView) row.findViewById(ViewIds.text_address)).getText().toString());
    }
}
