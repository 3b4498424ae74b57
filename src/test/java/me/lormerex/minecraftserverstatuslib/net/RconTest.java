/*
 * Drives RconActivity against the RCON port of a GameServer from TestSupport.startGameServer,
 * opened with the saved server's id as the row's popup does. setUp saves the server with no RCON
 * port. Each test sets the port and then calls open, and a closed port leaves the console on a
 * failed connection. The send helper waits for the Send button to be enabled, and waitForLog waits
 * for the log to end with an expected text. Together they keep each step after the reply to the
 * one before.
 */
package me.lormerex.minecraftserverstatuslib.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.RconActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import stubs.GameServer;

/**
 * Job 12: the RCON console, opened as the row's popup opens it (RconActivity with the server id),
 * against the stand-in game server's RCON port.
 */
@RunWith(RobolectricTestRunner.class)
public class RconTest {

    private GameServer game;
    private ServerInfo server;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy before the game
     * server is stopped.
     */
    private ActivityController<RconActivity> controller;
    private RconActivity activity;
    private TextView log;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        game = TestSupport.startGameServer();
        server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:" + game.getGamePort()));
        ServerList.addServer(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void tearDown() {
        // controller stays null if a test fails before open, so only an activity that was built is
        // torn down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        game.stop();
    }

    private void open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, RconActivity.class);
        intent.putExtra("serverId", server.getId());
        controller = Robolectric.buildActivity(RconActivity.class, intent).setup();
        activity = controller.get();
        log = (TextView) activity.findViewById(ViewIds.text_rcon_log);
    }

    private void send(final String line) throws Exception {
        // Each send first waits for Send to be enabled, which orders the line after the connect or
        // the previous reply.
        TestSupport.waitFor(() -> activity.findViewById(ViewIds.button_send_command).isEnabled());
        ((EditText) activity.findViewById(ViewIds.edit_command)).setText(line);
        activity.findViewById(ViewIds.button_send_command).performClick();
    }

    private void waitForLog(final String end) throws Exception {
        // endsWith rather than equals, because the log keeps every earlier line.
        TestSupport.waitFor(() -> log.getText().toString().endsWith(end));
    }

    @Test
    public void passwordThenCommandAnswersAndClearReconnect() throws Exception {
        server.setRconPort(game.getRconPort());
        open();
        waitForLog("Connected.\nEnter the RCON password and press Send.");

        // The first line sent after connecting is taken as the password; it must match the one the
        // server from startGameServer accepts.
        send("secret");
        waitForLog("Logged in.");
        send("/list");
        // The leading slash is dropped before sending, so the log echoes "> list" followed by the
        // server's reply.
        waitForLog("> list\n2/20 players online: Alice, Bob");
        // a bare "/" goes out as an empty command, and its answer is shown
        send("/");
        waitForLog("Unknown command:");

        shadowOf(activity).clickMenuItem(ViewIds.menu_item_clear);
        // Clear leaves the log text completely empty.
        assertEquals("", log.getText().toString());
        // a reconnect logs in again with the password given before
        shadowOf(activity).clickMenuItem(ViewIds.menu_item_reconnect);
        waitForLog("Connected.\nLogged in.");
    }

    @Test
    public void changePortReachesTheConsoleWhereAWrongPasswordIsRefused() throws Exception {
        int closed = TestSupport.closedPort();
        // A closed port first, so the console opens on a failed connection and the change-port
        // dialog is reached from there.
        server.setRconPort(closed);
        open();
        waitForLog("The connection failed.");

        shadowOf(activity).clickMenuItem(ViewIds.menu_item_change);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        // The dialog starts filled with the port currently in use.
        assertEquals(String.valueOf(closed), input.getText().toString());
        input.setText(String.valueOf(game.getRconPort()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new port is saved to the server list, not only used for this session.
        assertEquals(game.getRconPort(), ServerList.findServer(activity, server.getId()).getRconAddress().getPort());
        // The log shows a new connect to the changed port straight after the dialog, without the
        // activity being reopened.
        waitForLog("Connecting to 127.0.0.1:" + game.getRconPort() + "…\nConnected.\nEnter the RCON password and press Send.");

        send("wrong");
        // A refused password is reported and the prompt is repeated, so another password can be
        // sent.
        waitForLog("Wrong password.\nEnter the RCON password and press Send.");
    }
}
