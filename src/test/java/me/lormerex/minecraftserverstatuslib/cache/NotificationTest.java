/*
 * Robolectric tests of a server's notification rules, against a GameServer started for each test
 * with Alice and Bob online out of 20. The first test works through the UI: the row's popup opens
 * NotificationsDialog, AddNotificationDialog adds event rules, the ongoing button adds the ongoing
 * rule, and a list click deletes a rule. The saved JSON is checked along the way. The second test
 * adds rules directly and runs real queries through QueryScheduler. It then reads the posted
 * notifications from the shadow NotificationManager by ids derived from the server id.
 */
package me.lormerex.minecraftserverstatuslib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.MainScreen;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;
import stubs.GameServer;

/** Notification rules: added, listed and deleted from the popup; posted and cancelled after queries. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GameServer game;
    private ServerInfo server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        game = TestSupport.startGameServer();
        // The saved server points at the game port and is expanded, so its row shows the popup
        // button that MainScreen presses.
        server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:" + game.getGamePort()));
        server.setExpanded(true);
        ServerList.addServer(context, server);
    }

    @After
    public void tearDown() {
        // Runs after every test; the second test has already stopped the server, so stop is then
        // called a second time.
        game.stop();
    }

    private static void click(View view) {
        view.performClick();
        // Clicks post work such as dialog transactions to the main looper; idling runs it before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Add event, pick the type, type the player count (or none) and press OK. */
    private static void addEvent(MainActivity main, AlertDialog rules, int type, String players) {
        click(rules.findViewById(ViewIds.button_add_event));
        AlertDialog add = TestSupport.dialog(main, "AddNotificationDialog");
        ((Spinner) add.findViewById(ViewIds.spinner_type)).setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner order is 0 at least, 1 at most, 2 offline; only offline takes no player
        // count, so its count field is hidden.
        assertEquals(type == 2 ? View.GONE : View.VISIBLE, add.findViewById(ViewIds.layout_players).getVisibility());
        ((EditText) add.findViewById(ViewIds.edit_player_count)).setText(players);
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        // Builds the row fresh from the adapter, so its text can be read even if the row is not
        // laid out.
        return ((TextView) view.findViewById(ViewIds.text)).getText().toString();
    }

    @Test
    public void popupAddsListsAndDeletesRules() throws Exception {
        MainActivity main = MainScreen.open();
        MainScreen.pickPopupItem(main, 0, ViewIds.menu_item_notifications);
        AlertDialog rules = TestSupport.dialog(main, "NotificationsDialog");
        assertEquals("No notifications are set for this server.", ((TextView) rules.findViewById(ViewIds.text_info)).getText().toString());
        // The button height with no rules yet, compared again once the list has grown.
        int buttonHeight = rules.findViewById(ViewIds.button_add_event).getHeight();

        addEvent(main, rules, 2, "");
        addEvent(main, rules, 0, "5");
        addEvent(main, rules, 1, "");   // no player count: nothing is added
        addEvent(main, rules, 1, "3");
        click(rules.findViewById(ViewIds.button_add_ongoing));

        ListView list = rules.findViewById(ViewIds.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The ongoing rule comes first; the event rules follow as offline, at most, at least,
        // whatever order they were added in.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1. Ongoing: players online", row(list, 0));
        assertEquals("2. When the server goes offline", row(list, 1));
        assertEquals("3. When at most 3 players are online", row(list, 2));
        assertEquals("4. When at least 5 players are online", row(list, 3));
        // Once an ongoing rule exists, its button is disabled.
        assertFalse(rules.findViewById(ViewIds.button_add_ongoing).isEnabled());
        // the list gives way: the buttons keep their height
        assertEquals(buttonHeight, rules.findViewById(ViewIds.button_add_event).getHeight());
        String saved = new String(Files.readAllBytes(new File(context.getFilesDir(), "user_servers.json").toPath()), StandardCharsets.UTF_8);
        // Rules are saved with the server in user_servers.json; level holds the at least rule's
        // player count of 5.
        assertTrue(saved, saved.contains("\"level\":5"));

        // A click at position 1 removes the offline rule, leaving three rules and renumbering the
        // at most rule as 2.
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.getNotifications().size());
        assertEquals("2. When at most 3 players are online", row(list, 1));
    }

    /**
     * type 0 is an event and 1 is ongoing; notifyType 0 is at least, 1 at most, 2 offline; level
     * is the player count. Adding through ServerInfo saves the rule with the server.
     */
    private NotificationRule rule(int type, int notifyType, int level) {
        NotificationRule rule = new NotificationRule();
        rule.setType(type);
        rule.setServerId(server.getId());
        rule.setNotifyType(notifyType);
        rule.setLevel(level);
        server.addNotification(context, rule);
        return rule;
    }

    private void query() throws Exception {
        // Waits until the server is due for a query and none is running, submits, then waits until
        // lastUpdate changes and pinging stops, so each call sees the result of its own query.
        TestSupport.waitFor(() -> server.isOutdated() && !server.isPinging(context));
        long before = server.getLastUpdate();
        QueryScheduler.submit(context, null, server);
        TestSupport.waitFor(() -> server.getLastUpdate() != before && !server.isPinging(context));
    }

    private static String text(Notification notification) {
        // EXTRA_TEXT holds the notification's content text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void rulesPostAndCancelTheirNotificationAfterAResponse() throws Exception {
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Ids come from uuidHash of the server id: id for the offline rule, id + 1 for the
        // player-count event rules, and id - 1 for the ongoing rule, as the assertions below read
        // them.
        int id = CommonUtils.uuidHash(server.getId());
        NotificationRule rise = rule(0, 0, 2);
        rule(0, 1, 1);
        NotificationRule error = rule(0, 2, 0);
        NotificationRule ongoing = rule(1, 0, 0);

        // Two players: the ongoing one and "at least 2" are posted, "at most 1" and the error are not.
        query();
        assertEquals("2 players online", text(manager.getNotification(id + 1)));
        // The ongoing notification is titled with the server name and counts players against the
        // maximum of 20.
        assertEquals("2 of 20 players online", text(manager.getNotification(id - 1)));
        assertEquals("World", manager.getNotification(id - 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // There is no error yet, so nothing is posted at the bare id.
        assertNull(manager.getNotification(id));


        // The server goes away: the error rule posts, the ongoing one shows the error.
        game.stop();
        // Nothing answers on the game port now, so the query fails; the offline rule posts at id
        // and the ongoing notification shows the same error text.
        query();
        assertNotNull(manager.getNotification(id));
        assertEquals(text(manager.getNotification(id)), text(manager.getNotification(id - 1)));

        // Deleting a rule cancels its notification, unless another rule still shares it.
        server.removeNotification(context, error);
        // Removing a rule cancels its notification at once, without another query.
        assertNull(manager.getNotification(id));
        server.removeNotification(context, rise);
        // id + 1 stays posted because the remaining at most rule shares it.
        assertNotNull(manager.getNotification(id + 1));
        server.removeNotification(context, ongoing);
        assertNull(manager.getNotification(id - 1));
    }
}
