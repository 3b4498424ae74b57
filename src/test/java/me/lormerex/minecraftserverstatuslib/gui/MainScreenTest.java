/*
 * Robolectric tests of the main server list on a 1200dp tall screen, against a GameServer named
 * world with Alice and Bob online out of 20 and a favicon. Each test saves its servers and
 * launches the app. It then waits in answered until every server has a response and a row, and
 * works the list through rows, menus and popups. Results are read from row text, from
 * user_servers.json, and from shadow toasts, dialogs and the clipboard. junkPort and closedPort
 * provide servers that fail in two different ways.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.DrawableRes;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import stubs.GameServer;

/**
 * The server list of the launched MainActivity: add, query, expand, reorder, remove with undo,
 * rename and copy (jobs 2 to 7), against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainScreenTest {
    private static final String MOTD = "A stand-in server";
    /**
     * Bytes served as the game server's favicon; the first test checks that the row then shows its
     * favicon view.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Context context = RuntimeEnvironment.getApplication();
    private GameServer game;
    /**
     * Set only by junkPort, and closed in tearDown when a test opened it.
     */
    private ServerSocket junk;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        game = new GameServer("world", MOTD, Arrays.asList("Alice", "Bob"), 20, "secret").setFavicon(PNG).start();
    }

    @After
    public void tearDown() throws Exception {
        game.stop();
        if (junk != null) {
            junk.close();
        }
    }

    /** A port that takes connections and closes them unanswered. */
    private int junkPort() throws Exception {
        // Port 0 picks a free port; the accept loop runs on a daemon thread and ends when accept
        // throws once the socket is closed.
        junk = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = junk.accept();
                    // end the stream unanswered, then read on until the client closes, so that no
                    // reset can overtake the end of the stream
                    socket.shutdownOutput();
                    // One thread per connection drains the input until the client closes, then
                    // try-with-resources closes the socket.
                    new Thread(() -> {
                        try (Socket hungUp = socket) {
                            while (hungUp.getInputStream().read() != -1) {
                            }
                        } catch (Exception e) {
                            // the test is over
                        }
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return junk.getLocalPort();
    }

    private ServerInfo save(int port, boolean expanded) {
        ServerInfo server = new ServerInfo("server " + port, ServerAddress.parse("127.0.0.1:" + port));
        server.setExpanded(expanded);
        // addServer must accept the server, so every server saved in one test needs its own port.
        assertTrue(ServerList.addServer(context, server));
        return server;
    }

    /**
     * Launches the app the same way as TestSupport.launchMain but returns the controller, so a
     * test can pause and resume the activity.
     */
    private static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launch).setup();
    }

    /** Waits until every saved server has answered and the list shows a row for each. */
    private ListView answered(Activity activity, int count) throws Exception {
        ListView list = activity.findViewById(ViewIds.list);
        TestSupport.waitFor(() -> {
            // The count is checked first so the wait also covers a server that is still being
            // added from the UI.
            if (ServerList.getServers(context).size() != count) {
                return false;
            }
            for (ServerInfo server : ServerList.getServers(context)) {
                // A response alone is not enough, because a server that is still pinging can
                // change its row again.
                if (server.getResponse() == null || server.isPinging(context)) {
                    return false;
                }
            }
            // Every server must also have a row on screen.
            return list.getChildCount() == ServerList.getServers(context).size();
        });
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(context.getFileStreamPath("user_servers.json").toPath()), "UTF-8");
    }

    /** The ports of the saved servers, in their saved order. */
    private List<Integer> savedPorts() throws Exception {
        List<Integer> ports = new ArrayList<>();
        // Ports appear in user_servers.json in list order, so the matches give the saved order.
        Matcher matcher = Pattern.compile("\"port\":(\\d+)").matcher(saved());
        while (matcher.find()) {
            ports.add(Integer.valueOf(matcher.group(1)));
        }
        return ports;
    }

    private static void popup(Activity activity, int row, int itemId) {
        MainScreen.pickPopupItem((MainActivity) activity, row, itemId);
    }

    private static void undo() throws Exception {
        // This test shares UndoSnackbar's package, so it can reach the static snackbar field
        // directly; the wait holds until UndoSnackbar nulls that field.
        UndoSnackbar.snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestSupport.waitFor(() -> UndoSnackbar.snackbar == null);
    }

    @Test
    public void addsATypedServerAndShowsItsStatus() throws Exception {
        Activity activity = launch().get();
        EditText edit = activity.findViewById(ViewIds.edit_add_address);
        edit.setText("127.0.0.1:" + game.getGamePort());
        // the keyboard's go action presses Add
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        ListView list = answered(activity, 1);

        assertEquals(1, list.getChildCount());
        // With no saved name, the row shows only the host, without the port.
        assertEquals("127.0.0.1", text(list, 0, ViewIds.text_name));
        assertEquals(MOTD, text(list, 0, ViewIds.text_description));
        assertTrue(text(list, 0, ViewIds.text_players).startsWith("2/20"));
        // The info line formats the version that the GameServer reports.
        assertEquals(activity.getString(StringResources.server_info_version, "1.12.2"), text(list, 0, ViewIds.text_info));
        ImageView speed = list.getChildAt(0).findViewById(ViewIds.image_speed);
        // The background must come from ic_online_5, checked through the resource id its shadow
        // recorded.
        assertEquals(DrawableRes.ic_online_5, shadowOf(speed.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(ViewIds.image_favicon).getVisibility());
        assertTrue(saved().contains("\"port\":" + game.getGamePort()));
    }

    @Test
    public void aBlankFieldIsRefocusedAndADuplicateRefused() throws Exception {
        save(game.getGamePort(), false);
        Activity activity = launch().get();
        EditText edit = activity.findViewById(ViewIds.edit_add_address);
        View add = activity.findViewById(ViewIds.button_add);

        // Blank text counts as empty: Add then only moves focus to the field.
        edit.setText("  ");
        assertFalse(edit.hasFocus());
        add.performClick();
        assertTrue(edit.hasFocus());

        // The address matches the saved server's, so Add is refused with a toast; waitFor idles
        // the looper until the toast appears.
        edit.setText("127.0.0.1:" + game.getGamePort());
        add.performClick();
        String refused = activity.getString(StringResources.toast_add_server_failed);
        TestSupport.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ServerList.getServers(context).size());
    }

    @Test
    public void queriesShowOnlineOfflineAndErrorInTheRows() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        // onResume queries the servers that have no answer yet
        controller.pause();
        save(game.getGamePort(), false);
        // This server accepts and hangs up, which gives the communication error instead of a
        // connection error.
        save(junkPort(), false);
        controller.resume();
        ListView list = answered(activity, 2);
        assertEquals(MOTD, text(list, 0, ViewIds.text_description));
        assertEquals(activity.getString(StringResources.server_error_communication), text(list, 1, ViewIds.text_description));

        // a tap queries that row again: the server is gone
        game.stop();
        Thread.sleep(1600);
        list.performItemClick(list.getChildAt(0), 0, 0);
        String offline = activity.getString(StringResources.server_error_connection);
        // A refused connection gives server_error_connection, unlike the junk port's communication
        // error.
        TestSupport.waitFor(() -> offline.equals(text(list, 0, ViewIds.text_description)));

        // Refresh queries every server: the other one is gone too
        junk.close();
        // After the close the junk port refuses connections too, so its row also ends with the
        // connection error.
        shadowOf(activity).clickMenuItem(ViewIds.menu_item_refresh);
        TestSupport.waitFor(() -> offline.equals(text(list, 1, ViewIds.text_description)));
        // Waits for both queries to finish so no ping is still running when the test ends.
        answered(activity, 2);
    }

    @Test
    public void longPressExpandsTheRowAndSavesIt() throws Exception {
        save(game.getGamePort(), false);
        Activity activity = launch().get();
        ListView list = answered(activity, 1);
        // A collapsed row has no stats button; the button exists only in the expanded layout.
        assertNull(list.getChildAt(0).findViewById(ViewIds.button_stats));

        // The long-click listener is called directly, with the row's view and position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> list.getChildAt(0).findViewById(ViewIds.button_stats) != null);
        View row = list.getChildAt(0);
        assertEquals("Alice, Bob", text(list, 0, ViewIds.text_player_list));
        assertTrue(row.findViewById(ViewIds.button_refresh).isEnabled());
        assertTrue(row.findViewById(ViewIds.button_popup).isShown());
        // The expanded state is saved as uiMaximized in user_servers.json.
        assertTrue(saved().contains("\"uiMaximized\":true"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        TestSupport.waitFor(() -> list.getChildAt(0).findViewById(ViewIds.button_stats) == null);
        assertTrue(saved().contains("\"uiMaximized\":false"));
    }

    @Test
    public void dragOnTheHandleMovesARowAndSavesTheOrder() throws Exception {
        int first = game.getGamePort();
        // Nothing listens on this port, so the second server answers with an error but still gets
        // a row.
        int second = TestSupport.closedPort();
        save(first, false);
        save(second, false);
        Activity activity = launch().get();
        ListView list = answered(activity, 2);

        // The touches go through the window, in screen coordinates, as a finger's do.
        View handle = list.getChildAt(0).findViewById(ViewIds.layout_handle);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float from = at[1] + handle.getHeight() / 2f;
        // Starts at the first handle's centre and moves down by the distance between the two rows'
        // bottoms, so the finger ends over the second row.
        float to = from + list.getChildAt(1).getBottom() - list.getChildAt(0).getBottom();
        View window = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Events are sent to the decor view 50 ms apart, so they pass through the window's own
        // dispatch before reaching the list.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, to, 0));
        // The list drops the row once its drop animation has run; it posts itself frame by frame.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one posted task every 16 ms for at most 100 frames and stops as soon as the looper
        // is idle; SystemClock.sleep advances the clock the animation reads.
        for (int frame = 0; frame < 100 && !looper.isIdle(); frame++) {
            SystemClock.sleep(16);
            looper.runOneTask();
        }

        // The swapped order is already in the file, while the row text is awaited until the list
        // redraws.
        assertEquals(Arrays.asList(second, first), savedPorts());
        TestSupport.waitFor(() -> ("server " + second).equals(text(list, 0, ViewIds.text_name)));
    }

    @Test
    public void removedServersComeBackWithUndo() throws Exception {
        int first = game.getGamePort();
        int second = TestSupport.closedPort();
        // Both servers are saved expanded, so their rows show the popup button.
        save(first, true);
        save(second, true);
        Activity activity = launch().get();
        ListView list = answered(activity, 2);

        // Removing saves the list without the first server at once; the row goes away later.
        popup(activity, 0, ViewIds.menu_item_remove);
        assertEquals(Arrays.asList(second), savedPorts());
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // Undo puts the server back in its old place, first in the list.
        undo();
        assertEquals(Arrays.asList(first, second), savedPorts());
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        // Remove all empties the file, and one undo restores both servers in their order.
        shadowOf(activity).clickMenuItem(ViewIds.menu_item_remove_all);
        assertEquals(Arrays.asList(), savedPorts());
        TestSupport.waitFor(() -> list.getChildCount() == 0);
        undo();
        assertEquals(Arrays.asList(first, second), savedPorts());
        TestSupport.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void popupRenamesAServerAndCopiesItsAddress() throws Exception {
        int port = game.getGamePort();
        save(port, true);
        Activity activity = launch().get();
        ListView list = answered(activity, 1);

        // The field offers the current name, here the display name that save gave the server.
        assertEquals("server " + port, rename(activity, "Home"));
        TestSupport.waitFor(() -> "Home".equals(text(list, 0, ViewIds.text_name)));
        assertTrue(saved().contains("\"displayName\":\"Home\""));
        // a blank name changes nothing
        rename(activity, " ");
        // Read at once: a blank name changes nothing, so there is no update to wait for.
        assertEquals("Home", text(list, 0, ViewIds.text_name));

        popup(activity, 0, ViewIds.menu_item_copy_address);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is host:port.
        assertEquals("127.0.0.1:" + port, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(StringResources.toast_address_copied), ShadowToast.getTextOfLatestToast());
    }

    /** Renames the first server through its popup; returns the name the field offered. */
    private static String rename(Activity activity, String name) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        popup(activity, 0, ViewIds.menu_item_rename);
        // The previous latest dialog is kept so the wait sees the new rename dialog and not an
        // older one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input has no id, so it is found by type in the dialog's decor view.
        EditText input = TestSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        String offered = input.getText().toString();
        input.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }
}
