/*
 * Drives the widget code on Robolectric against a local game server. Widgets are created in the
 * AppWidgetManager shadow, and their config is written either with WidgetConfig or through
 * WidgetConfigureActivity. The drawn RemoteViews are read back with getViewFor. Providers get
 * update intents by hand, or receive the app's own broadcasts, with deliverOnlyTo keeping only the
 * provider under test registered. Dialogs are driven by clicking their views and then idling the
 * main looper, so posted work runs before the asserts; server queries finish off the main thread
 * and are awaited with TestSupport.waitFor.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.WidgetConfigureActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import stubs.GameServer;

/** Home-screen widgets: configuring a new one, drawing its states, its clicks, and Settings > Widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private GameServer game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        // The shadow creates the widget ids and inflates each widget's current RemoteViews for the
        // text and visibility helpers.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        game = TestSupport.startGameServer();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private ServerInfo addServer() {
        ServerInfo server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:" + game.getGamePort()));
        ServerList.addServer(context, server);
        return server;
    }

    /** Places a widget on the home screen, as the launcher does before it starts the configuration. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        // Records which provider owns the id, so a lookup of this widget's info by id finds it.
        widgets.putWidgetInfo(id, info);
        return id;
    }

    private int place(ServerInfo server, boolean small, int background) {
        // Skips the configure activity: the provider and layout follow small, and the config saved
        // under the id is what the providers and the settings page read.
        int id = small ? place(WidgetSmall.class, LayoutIds.widget_small) : place(Widget.class, LayoutIds.widget);
        WidgetConfig config = new WidgetConfig();
        config.setServerId(server.getId());
        config.setSmall(small);
        config.setBackgroundColor(background);
        WidgetConfig.save(context, id, config);
        return id;
    }

    /**
     * Android delivers the app's update broadcast, which names its provider, to that provider
     * alone; Robolectric also hands it to the other provider, whose filter matches, so the other
     * one is taken off.
     */
    private void deliverOnlyTo(Class<? extends BaseWidget> provider) {
        // Goes over every receiver registered at runtime and drops only BaseWidget providers other
        // than provider; other receivers stay.
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context).getRegisteredReceivers())
            if (wrapper.broadcastReceiver instanceof BaseWidget && !provider.isInstance(wrapper.broadcastReceiver))
                context.unregisterReceiver(wrapper.broadcastReceiver);
    }

    /** The system's update of one widget: the provider redraws it from the stored response. */
    private void update(BaseWidget provider, int id) {
        // Calls onReceive directly, so only this provider instance handles it; the id array holds
        // the one widget, leaving any other widget as it was.
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Lets the drawing posted to the main looper finish before the caller reads the views.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null view is enough for performItemClick, which calls the list's item click listener
        // with this position as both position and id.
        list.performItemClick(null, position, position);
        idle();
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // Searches depth-first in child order, and a view of the wanted type is taken without
        // searching its children, so matches come out in layout order.
        if (type.isInstance(view))
            found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /** Taps the colour row and picks the colour with the picker's bars (alpha, red, green, blue). */
    private static void pickColour(WidgetConfigureActivity activity, int row, int colour) {
        tapRow(activity, ViewIds.list_settings, row);
        AlertDialog picker = TestSupport.dialog(activity, "ColorPickerDialog");
        List<SeekBar> bars = find(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>());
        // Bar i gets one byte, alpha first: for 0xFF123456 the shifts 24, 16, 8 and 0 give 0xFF,
        // 0x12, 0x34 and 0x56.
        for (int i = 0; i < 4; i++)
            bars.get(i).setProgress((colour >>> (24 - 8 * i)) & 0xFF);
        // The positive button applies the colour set on the bars; idling runs the handling before
        // the next pick.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the activation method; returns the dialog of choices. */
    private static AlertDialog pickActivation(WidgetConfigureActivity activity, int method) {
        tapRow(activity, ViewIds.list_settings, 2);
        // The choices dialog is not looked up by tag, so it is taken as the latest AlertDialog
        // Robolectric recorded.
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, method, method);
        idle();
        return choices;
    }

    /**
     * The page's button opens the add dialog; the address is typed and confirmed. The address is
     * resolved on the app's shared AsyncTask thread; with a query holding it (or a slow lookup)
     * the dialog has closed before the answer comes, which is held back here the same way.
     */
    private static void addServerFromDialog(WidgetConfigureActivity activity, String address) {
        activity.findViewById(ViewIds.button_action).performClick();
        AlertDialog add = TestSupport.dialog(activity, "WidgetAddServerDialog");
        find(add.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(address);
        // busy blocks the serial executor, so the lookup queued by the OK click waits behind it
        // until the dialog has closed and the main looper has idled.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which throwing InterruptedException clears.
                Thread.currentThread().interrupt();
            }
        });
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Releases the lookup; callers wait for its result with TestSupport.waitFor.
        busy.countDown();
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(ViewIds.text_info)).getText().toString();
    }

    private String saved(int id) {
        // Widget configs are stored as JSON under appwidget_ plus the widget id in this
        // preferences file; null means nothing is saved for the id.
        return context.getSharedPreferences("me.lormerex.minecraftserverstatuslib.widget.ServerWidget", Context.MODE_PRIVATE)
                .getString("appwidget_" + id, null);
    }

    private String text(int widgetId, int viewId) {
        // getViewFor gives the widget's views as last drawn, so the text reflects the latest
        // update.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int visibility(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    @Test
    public void newWidgetAddsItsServerAndTakesColoursAndActivation() throws Exception {
        // Saving sends the app's update broadcast, and only the large provider should take it.
        deliverOnlyTo(Widget.class);
        int id = place(Widget.class, LayoutIds.widget);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, configure).setup().get();
        // Before a server is chosen, the info line asks for one; the reset left the server list
        // empty.
        assertEquals("Choose the server for the widget.", info(activity));

        addServerFromDialog(activity, "127.0.0.1:" + game.getGamePort());
        // The flipper turns to its second page, the settings, once the lookup has added the
        // server.
        TestSupport.waitFor(() -> ((ViewFlipper) activity.findViewById(ViewIds.widget_flipper)).getDisplayedChild() == 1);
        // The reset left no servers, so the one just added is first.
        ServerInfo server = ServerList.getServers(context).get(0);
        // The settings page names the server by its host, 127.0.0.1.
        assertEquals("Widget settings for 127.0.0.1", info(activity));
        // Rows 0 and 1 of the settings list set the background and the foreground colour, as the
        // saved config below shows, and row 2 sets the activation.
        pickColour(activity, 0, 0xFF123456);
        pickColour(activity, 1, 0xFFFFEE00);
        pickActivation(activity, 1);

        activity.findViewById(ViewIds.button_action).performClick();
        idle();
        // Saving finishes with RESULT_OK and the widget id, which a launcher needs in order to
        // keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        String config = saved(id);
        assertTrue(config, config.contains("\"serverId\":\"" + server.getId() + "\""));
        assertTrue(config, config.contains("\"small\":false"));
        assertTrue(config, config.contains("\"activationMethod\":1"));
        // Colours are saved as signed ints, so 0xFF123456 is stored as -15584170, the same text
        // this int concatenation gives.
        assertTrue(config, config.contains("\"backgroundColor\":" + 0xFF123456));
        assertTrue(config, config.contains("\"foregroundColor\":" + 0xFFFFEE00));

        // The widget shows the server in the chosen colours, and the query it starts fills it in.
        TestSupport.waitFor(() -> text(id, ViewIds.text_players).equals("2/20"));
        assertEquals("A stand-in server", text(id, ViewIds.text_description));
        assertEquals(0xFFFFEE00, ((TextView) widgets.getViewFor(id).findViewById(ViewIds.text_name)).getCurrentTextColor());
        assertEquals(0xFF123456, ((ColorDrawable) widgets.getViewFor(id).findViewById(ViewIds.layout_widget).getBackground()).getColor());
    }

    @Test
    public void largeAndSmallDrawOnlineOfflineAndRemovedServers() {
        ServerInfo server = addServer();
        // The providers are made directly and driven through update, so no broadcast is involved
        // and both sizes can be checked in one test.
        Widget largeWidget = new Widget();
        WidgetSmall smallWidget = new WidgetSmall();
        int large = place(Widget.class, LayoutIds.widget);
        int small = place(WidgetSmall.class, LayoutIds.widget_small);
        // Only the server is set in these configs, so the colours and activation keep their
        // defaults.
        for (int id : new int[] {large, small}) {
            WidgetConfig config = new WidgetConfig();
            config.setServerId(server.getId());
            WidgetConfig.save(context, id, config);
        }

        server.setResponse(new ServerResponse(340, "1.12.2", "A stand-in server", 2, 20));
        update(largeWidget, large);
        update(smallWidget, small);
        // The two sizes format the same response differently: 2/20 on the large widget, 2 / 20 on
        // the small one.
        assertEquals("2/20", text(large, ViewIds.text_players));
        assertEquals("A stand-in server", text(large, ViewIds.text_description));
        assertEquals("2 / 20", text(small, ViewIds.text_players));

        // An answer without players or description still draws.
        server.setResponse(new ServerResponse());
        update(largeWidget, large);
        update(smallWidget, small);
        // A response without those fields draws empty strings instead of failing.
        assertEquals("", text(large, ViewIds.text_description));
        assertEquals("", text(small, ViewIds.text_players));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, both widgets draw the offline state: the large one with its own
        // layout, the small one with text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        update(largeWidget, large);
        update(smallWidget, small);
        assertEquals(View.VISIBLE, visibility(large, ViewIds.layout_offline));
        assertEquals("No network connection", text(small, ViewIds.text_info));

        // The network is restored first, so the next drawing shows the removed server rather than
        // the offline state.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ServerList.removeServer(context, server);
        // Runs what the removal posted before the widgets redraw.
        idle();
        update(largeWidget, large);
        update(smallWidget, small);
        // The configs still name the removed server's id, which no longer matches a server.
        assertEquals(View.VISIBLE, visibility(large, ViewIds.text_removed));
        assertEquals("Server removed", text(small, ViewIds.text_info));
    }

    @Test
    public void clicksRefreshOrOpenTheApp() throws Exception {
        deliverOnlyTo(WidgetSmall.class);
        // A small widget with background 0 and the default activation 0.
        int id = place(addServer(), true, 0);
        update(new WidgetSmall(), id);
        // Nothing has been queried yet, so the players text is empty.
        assertEquals("", text(id, ViewIds.text_players));

        // Activation 0: the icon refreshes, the rest opens the app at this widget's server.
        widgets.getViewFor(id).findViewById(ViewIds.image_favicon).performClick();
        // The favicon's click starts a query, and the redraw after it brings the game server's 2 /
        // 20.
        TestSupport.waitFor(() -> text(id, ViewIds.text_players).equals("2 / 20"));

        widgets.getViewFor(id).findViewById(ViewIds.layout_widget).performClick();
        // The click starts MainActivity and carries the widget id, so the app can open at this
        // widget's server.
        Intent open = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void settingsListsTheWidgetedServersAndEditsOne() throws Exception {
        deliverOnlyTo(Widget.class);
        // A background of 0xFF00FF00 is set here to check that editing keeps it.
        int id = place(addServer(), false, 0xFF00FF00);
        // A second server with no widget; it must not appear in the list.
        ServerList.addServer(context, new ServerInfo("Other", ServerAddress.parse("127.0.0.1:1")));
        Intent intent = new Intent(context, WidgetConfigureActivity.class)
                .putExtra("me.lormerex.minecraftserverstatuslib.launched_by_settings", true);
        WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();

        ListView list = activity.findViewById(ViewIds.list_servers);
        // One row: only the server named in a saved widget config is listed.
        assertEquals(1, list.getAdapter().getCount());
        tapRow(activity, ViewIds.list_servers, 0);
        assertEquals("Widget settings for World", info(activity));
        // the large widget's choices, and it stays large
        assertEquals(context.getString(StringResources.widget_setting_activation_head_large),
                pickActivation(activity, 1).getListView().getAdapter().getItem(1));
        // Saving rewrites the config with the new activation, keeping the old background and size.
        activity.findViewById(ViewIds.button_action).performClick();
        idle();
        String saved = saved(id);
        assertTrue(saved, saved.contains("\"activationMethod\":1"));
        assertTrue(saved, saved.contains("\"backgroundColor\":" + 0xFF00FF00));
        assertTrue(saved, saved.contains("\"small\":false"));

        // A server added here is saved; it has no widget yet, so the list stays as it was.
        WidgetConfigureActivity again = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        // Nothing saved names this new server, so it gains no row.
        addServerFromDialog(again, "127.0.0.1:2");
        TestSupport.waitFor(() -> ServerList.getServers(context).size() == 3);
        // Runs what the addition posted on the main looper before the asserts.
        idle();
        // The page stays on the list and the list keeps its single row.
        assertEquals(0, ((ViewFlipper) again.findViewById(ViewIds.widget_flipper)).getDisplayedChild());
        assertEquals(1, ((ListView) again.findViewById(ViewIds.list_servers)).getAdapter().getCount());
    }
}
