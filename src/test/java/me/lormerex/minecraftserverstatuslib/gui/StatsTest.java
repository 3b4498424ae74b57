/*
 * Robolectric tests of the stats screen, run in native graphics mode so the graph view really
 * draws pixels. Each test resets app state, starts a stub GameServer and adds one expanded server
 * pointing at the stub's port; the stub is stopped after the test. StatsActivity is opened either
 * through the main list's stats button or directly with a serverId extra. The tests check the
 * recording checkbox and view visibility, the saved server list JSON, the history recorded by real
 * pings (waited for, since they finish asynchronously), and graph pixel colours and averages for a
 * history built by hand.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.ColorResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.StatsActivity;
import me.lormerex.minecraftserverstatuslib.gui.view.StatsGraphView;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.PingEntry;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import stubs.GameServer;

/** Stats: opened from a row's stats button; recording, update, graph, averages and reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GameServer game;
    private ServerInfo server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // A fresh stub per test; the server address below is built from its port, so update pings
        // reach it.
        game = TestSupport.startGameServer();
        server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:" + game.getGamePort()));
        server.setExpanded(true);
        ServerList.addServer(context, server);
    }

    @After
    public void tearDown() {
        // Stops the stub so it does not keep running into the next test.
        game.stop();
    }

    private StatsActivity open() {
        Intent intent = new Intent(context, StatsActivity.class);
        // StatsActivity picks its server by this id extra; the intent from the main list's stats
        // button carries the same key.
        intent.putExtra("serverId", server.getId());
        return Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
    }

    private static String text(StatsActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    private String savedList() throws Exception {
        // Reads the file the server list is persisted to; tests search its raw JSON text for keys
        // instead of parsing it.
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "user_servers.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void statsButtonOpensTheServerAndSwitchesRecording() throws Exception {
        MainActivity main = MainScreen.open();
        // Row 0 is the only server added in setUp.
        MainScreen.clickRowButton(main, 0, ViewIds.button_stats);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();

        CheckBox enabled = stats.findViewById(ViewIds.check_stats_enabled);
        assertTrue(enabled.getText().toString().contains("World"));
        assertFalse(enabled.isChecked());
        // Nothing sets an interval, so this is the default text.
        assertEquals("Update interval: 30 minutes", text(stats, ViewIds.text_update_interval));
        assertEquals(View.GONE, stats.findViewById(ViewIds.text_next_update).getVisibility());

        enabled.performClick();
        assertTrue(server.isEnabled());
        // The click changes the same ServerInfo instance added in setUp and writes the list to
        // disk at once, without any explicit save by the test.
        assertTrue(savedList().contains("\"statsEnabled\":true"));
        assertTrue(stats.findViewById(ViewIds.layout_stats).isEnabled());
        assertEquals(View.VISIBLE, stats.findViewById(ViewIds.text_next_update).getVisibility());
        assertTrue(text(stats, ViewIds.text_next_update).startsWith("Next update in "));

        enabled.performClick();
        assertFalse(server.isEnabled());
        assertEquals(View.GONE, stats.findViewById(ViewIds.text_next_update).getVisibility());
    }

    @Test
    public void updateNowRecordsAPingAndResetClearsTheHistory() throws Exception {
        // Enabled before opening, so the activity starts in the recording state.
        server.setEnabled(true);
        StatsActivity stats = open();
        // The date button's parent row stays hidden while the history is empty.
        assertEquals(View.GONE, ((View) stats.findViewById(ViewIds.button_stats_change_date).getParent()).getVisibility());

        shadowOf(stats).clickMenuItem(ViewIds.menu_item_update);
        // The update finishes off the main thread, so the test polls until an entry exists and the
        // ping has ended.
        TestSupport.waitFor(() -> !server.getHistory().isEmpty() && !server.isPinging(context));
        // The stub answers with 2 players.
        assertEquals(2, server.getHistory().getEntries().get(0).getPlayers());
        // The info text changes later than the history, so it is polled for as well.
        TestSupport.waitFor(() -> text(stats, ViewIds.text_stats_info).contains("Average players: 2"));
        assertEquals(View.VISIBLE, ((View) stats.findViewById(ViewIds.button_stats_change_date).getParent()).getVisibility());

        // a later answer is recorded with its own round trip, not the point's before
        int before = server.getHistory().getEntries().get(0).getLatency();
        // With a delay 400 ms longer than the first round trip, the second latency must be at
        // least before + 400 if it is measured afresh; reusing the first value would fail the
        // assertion below.
        game.setDelay(before + 400);
        // The second update is requested only once the server reports itself outdated.
        TestSupport.waitFor(server::isOutdated);
        shadowOf(stats).clickMenuItem(ViewIds.menu_item_update);
        TestSupport.waitFor(() -> server.getHistory().getEntries().size() == 2 && !server.isPinging(context));
        // Index 1 is the newer entry; entries are in the order they were recorded.
        assertTrue(server.getHistory().getEntries().get(1).getLatency() >= before + 400);

        shadowOf(stats).clickMenuItem(ViewIds.menu_item_stats_reset);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is reached through its fragment tag; the fragment's dialog is the
        // AlertDialog.
        DialogFragment fragment = (DialogFragment) stats.getFragmentManager().findFragmentByTag("ResetStatsConfirmDialog");
        AlertDialog confirm = (AlertDialog) fragment.getDialog();
        assertEquals(context.getString(StringResources.stats_reset_message), shadowOf(confirm).getMessage().toString());
        // The confirmation has no title: either none is set or it is empty.
        assertTrue(shadowOf(confirm).getTitle() == null || shadowOf(confirm).getTitle().length() == 0);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.getHistory().isEmpty());
        // No "time" key left in the saved JSON means no history entries were persisted.
        assertFalse(savedList().contains("\"time\""));
        assertEquals(View.GONE, ((View) stats.findViewById(ViewIds.button_stats_change_date).getParent()).getVisibility());
        // With no pings the average is shown as "-".
        assertTrue(text(stats, ViewIds.text_stats_info).startsWith("Average ping: -"));
    }

    /** Adds pings at hour:minute of the day daysAgo days before today. */
    private void ping(int daysAgo, int hour, int minute, int latency, int players) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        if (latency < 0) {
            server.getHistory().addEntry(new PingEntry(day.getTimeInMillis(), ErrorType.CONNECTION));
            return;
        }
        ServerResponse response = new ServerResponse(340, "1.12.2", "motd", players, 20);
        response.setTime(day.getTimeInMillis());
        response.setSpeed(latency);
        server.getHistory().addResult(response);
    }

    /** Counts the pixels of the graph drawn at 600x300 that have exactly the colour. */
    private static int[] countColours(StatsGraphView graph, int... colours) {
        // Exact measure specs and a layout give the view a 600x300 size before it draws into the
        // bitmap.
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 600, 300);
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        int[] counts = new int[colours.length];
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 300; y++)
                for (int i = 0; i < colours.length; i++)
                    if (bitmap.getPixel(x, y) == colours[i])
                        counts[i]++;
        return counts;
    }

    @Test
    public void graphAndAveragesFollowTheChosenRange() {
        server.setEnabled(true);
        // Builds days 2, 1 and 0 from oldest to newest, so entries are added in time order. Each
        // day gets pings at 10:00, 10:30, 11:00 and 12:00, at 100 ms on the earlier days and 40 ms
        // today. Today also gets a connection error at 11:30.
        for (int daysAgo = 2; daysAgo >= 0; daysAgo--) {
            int latency = daysAgo == 0 ? 40 : 100;
            ping(daysAgo, 10, 0, latency, 3);
            ping(daysAgo, 10, 30, latency, 3);
            ping(daysAgo, 11, 0, latency, 3);
            if (daysAgo == 0)
                ping(0, 11, 30, -1, 0);
            ping(daysAgo, 12, 0, latency, 3);
        }
        StatsActivity stats = open();
        StatsGraphView graph = (StatsGraphView) ((LinearLayout) stats.findViewById(ViewIds.layout_stats_uptime)).getChildAt(0);
        // Resolved from resources so it can be compared exactly with bitmap pixels.
        int series = context.getResources().getColor(ColorResources.graph_series);

        // Today: the day's line and its error marker; averages of today's pings only.
        assertEquals(0, graph.getDateOffset());
        int[] day = countColours(graph, series, Color.RED);
        assertTrue("line drawn", day[0] > 20);
        assertTrue("error marker drawn", day[1] > 20);
        // Today has four 40 ms pings and an error; the error adds nothing to the ping average, so
        // it reads 40ms.
        assertTrue(text(stats, ViewIds.text_stats_info), text(stats, ViewIds.text_stats_info).startsWith("Average ping: 40ms\nAverage players: 3"));

        // The date button offers the last week and each recorded day, newest first.
        stats.findViewById(ViewIds.button_stats_change_date).performClick();
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // "Last week" plus one entry for each of the three recorded days.
        assertEquals(4, dates.getListView().getAdapter().getCount());
        assertEquals("Last week", dates.getListView().getAdapter().getItem(0));
        dates.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing "Last week" sets offset -1.
        assertEquals(-1, graph.getDateOffset());
        // The button label turns into a range of the form "start - end".
        assertTrue(text(stats, ViewIds.button_stats_change_date).contains(" - "));
        int[] week = countColours(graph, series, Color.RED, Color.WHITE);
        assertTrue("line drawn", week[0] > 20);
        assertTrue("error marker drawn", week[1] > 20);
        // White day markers appear only in the week view.
        assertTrue("day markers drawn", week[2] > 20);
        // Eight 100 ms pings and four 40 ms pings give (800 + 160) / 12 = 80 ms; the error entry
        // is again left out.
        assertTrue(text(stats, ViewIds.text_stats_info), text(stats, ViewIds.text_stats_info).startsWith("Average ping: 80ms"));
    }
}
