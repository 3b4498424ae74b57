/*
 * Checks background pinging on Robolectric against a local game server. Servers are put straight
 * into ServerList, the interval is changed through the main screen's popup dialog, and the
 * AlarmManager shadow shows which alarm is scheduled. Each test starts from
 * TestSupport.resetAppState with a fresh game server, stopped in tearDown, so stored servers,
 * alarms and toasts don't carry over between tests. The alarm test fires the scheduled alarm and
 * runs the PingService it starts by hand. It then sends a connectivity broadcast to reach the
 * servers the alarm skipped.
 */
package me.lormerex.minecraftserverstatuslib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.MainScreen;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import stubs.GameServer;

/** The update interval from the popup, and the alarm that starts PingService for the servers that are due. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPingTest {

    /**
     * Milliseconds in a minute, the unit of getUpdateInterval and of the alarm trigger times.
     */
    private static final long MINUTE = 60000;

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private GameServer game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // Taken after the reset, so it only sees alarms scheduled in this test.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        game = TestSupport.startGameServer();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /**
     * Adds an enabled, expanded server on the loopback address; a lastUpdate of 0 marks it as
     * never pinged, which the alarm test relies on.
     */
    private ServerInfo add(int port, long lastUpdate) {
        ServerInfo server = new ServerInfo("World " + port, ServerAddress.parse("127.0.0.1:" + port));
        server.setExpanded(true);
        server.setEnabled(true);
        server.setLastUpdate(lastUpdate);
        ServerList.addServer(context, server);
        return server;
    }

    private static void pick(MainActivity main, int item) {
        // Opens the popup of the first row and its update-interval item, which shows the dialog
        // tagged UpdateRateDialog.
        MainScreen.pickPopupItem(main, 0, ViewIds.menu_item_update_interval);
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag("UpdateRateDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // item is the list position: 0 picks one minute and 11 turns updates off, as the test
        // asserts.
        dialog.getListView().performItemClick(null, item, item);
        // Runs the click handling posted on the main looper, so the dialog has closed and the
        // interval is stored before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void popupSetsTheIntervalAndTheNextAlarm() throws Exception {
        ServerInfo server = add(game.getGamePort(), 0);
        MainActivity main = MainScreen.open();
        // Waits for the first ping to finish, so the next alarm is computed from a real lastUpdate
        // rather than from 0.
        TestSupport.waitFor(() -> server.getLastUpdate() != 0 && !server.isPinging(context));

        pick(main, 0);
        assertEquals(MINUTE, server.getUpdateInterval(context));
        assertEquals("Update interval set to 1 minute", ShadowToast.getTextOfLatestToast());
        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "user_servers.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"updateInterval\":60000"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The next alarm is the last update plus the interval: a ping at time T with the
        // one-minute pick fires at T + 60000.
        assertEquals(server.getLastUpdate() + MINUTE, alarm.getTriggerAtMs());
        assertEquals(PingService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // "Never": no more background pings, so the alarm is cancelled.
        pick(main, 11);
        // -1 is how ServerInfo reports the "Never" choice.
        assertEquals(-1, server.getUpdateInterval(context));
        assertEquals("Automatic updates turned off", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmStartsPingServiceForTheServersThatAreDue() throws Exception {
        long now = System.currentTimeMillis();
        ServerInfo due = add(game.getGamePort(), now - 120 * MINUTE);
        ServerInfo notDue = add(1, now - MINUTE);
        ServerInfo neverPinged = add(2, 0);
        // With the wakelock preference on, the alarm is of the waking type checked below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notifications_wakelock", true).commit();

        PingReceiver.scheduleNextPing(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // due was last pinged 120 minutes ago, past its interval, so its due time is already
        // behind the clock.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis());

        alarms.fireAlarm(alarm);
        // The fired alarm only starts the service and Robolectric does not run it, so it is built
        // and given a start command by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PingService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(PingService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> due.getLastUpdate() > now && !due.isPinging(context));

        assertEquals(2, due.getHistory().getEntries().get(0).getPlayers());
        // notDue, pinged a minute ago, is left alone by the alarm's pass.
        assertEquals(now - MINUTE, notDue.getLastUpdate());
        // neverPinged keeps 0 and is left out of the next alarm. notDue, at now − 1 min with the
        // 30-minute interval the check below uses, comes due at now + 29 min. That is earlier than
        // due, which was just pinged and comes due at about now + 30 min.
        assertEquals(0, neverPinged.getLastUpdate());
        // The next alarm is the earliest due time left: the server pinged a minute ago.
        assertEquals(notDue.getLastUpdate() + 30 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // A change of connectivity queries every server at once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits on both skipped servers, since the broadcast queries them regardless of their due
        // times: neverPinged leaves 0 and notDue leaves its old time.
        TestSupport.waitFor(() -> neverPinged.getLastUpdate() != 0 && notDue.getLastUpdate() != now - MINUTE
                && !neverPinged.isPinging(context) && !notDue.isPinging(context));
        // The broadcast's query leaves at least one history entry for neverPinged.
        assertNotEquals(0, neverPinged.getHistory().getEntries().size());
    }
}
