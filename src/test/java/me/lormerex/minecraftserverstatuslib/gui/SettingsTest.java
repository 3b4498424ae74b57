/*
 * Robolectric tests that drive the settings screen the way a user would. Each test resets app
 * state and builds MainActivity, then reaches SettingsActivity through the settings menu item.
 * Preference rows are tapped by finding their position in the fragment's list adapter. Results are
 * read back from default shared preferences, from dialogs found by fragment tag, from started
 * intents and from toasts. The main looper is idled after each tap, so posted work and dialogs
 * exist before the asserts run.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.lormerex.minecraftserverstatus.gui.activity.MainActivity;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.SettingsActivity;
import me.lormerex.minecraftserverstatuslib.gui.activity.SettingsFragment;
import me.lormerex.minecraftserverstatuslib.gui.activity.WidgetConfigureActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;

/** Settings: opened from the main menu, its preferences, the query notice, Widgets and the about dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application; shared preferences and string lookups go through it, so they
     * see what the activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before the activity is built, so MainActivity reads the reset state rather than
        // whatever an earlier test left.
        TestSupport.resetAppState();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SettingsActivity openSettings() {
        // Under Robolectric the click only records the intent; the activity is then built from
        // that recorded intent, so whatever MainActivity put in it reaches SettingsActivity.
        shadowOf(main).clickMenuItem(ViewIds.menu_item_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference's row in the settings list, as the user does. */
    private static void tap(SettingsActivity settings, String key) {
        // Found by the class's simple name as tag; if the activity adds the fragment under another
        // tag this is null and the test fails with a NullPointerException.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getSimpleName());
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the Preference objects themselves, so identity finds the row; the
            // index is searched because other rows such as categories can come before it.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // A null view still goes through the list's item click listener, the same path a
                // touch takes.
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key with no row fails the test here instead of silently passing.
        throw new AssertionError("no row for " + key);
    }

    private static AlertDialog shownDialog(Activity activity, String tag) {
        AlertDialog dialog = TestSupport.dialog(activity, tag);
        // The tag is the assertion message, so a failure names the dialog that was not showing.
        assertTrue(tag, dialog.isShowing());
        return dialog;
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView (buttons included),
     * each followed by a newline; other leaves add nothing. A title and a message view give
     * "title\nmessage\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void preferencesSaveAndQueryNeedsTheNotice() {
        SettingsActivity settings = openSettings();

        tap(settings, "server_address");
        // Read with default true, so the assertion passes only if false was actually stored, not
        // merely because the key is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("server_address", true));

        // Turning query on shows the notice first; only its OK turns the switch on.
        tap(settings, "enable_query");
        // The preference object is checked separately from the stored value, to show the box
        // itself stays unchecked until the notice is accepted.
        CheckBoxPreference query = (CheckBoxPreference) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentByTag(SettingsFragment.class.getSimpleName())).findPreference("enable_query");
        assertFalse(query.isChecked());
        AlertDialog notice = shownDialog(settings, "QueryNoticeDialog");
        assertEquals(context.getString(StringResources.pref_query_warning), shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handlers run before the checkbox and preference are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(query.isChecked());
        // Default false here, for the same reason: only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_query", false));

        // Turning it off needs no notice.
        tap(settings, "enable_query");
        // Default true again; no dialog is accepted, so the untick alone must store false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_query", true));
    }

    @Test
    public void widgetsOpensTheWidgetListOnlyWhenThereAreWidgets() {
        SettingsActivity settings = openSettings();
        tap(settings, "notifications_widgets");
        // With no widget config saved, the tap only shows a toast and starts no activity.
        assertEquals(context.getString(StringResources.pref_widgets_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        ServerInfo server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:1"));
        // The server is added to the list first, so the widget config saved next can refer to its
        // id.
        ServerList.addServer(context, server);
        WidgetConfig config = new WidgetConfig();
        config.setServerId(server.getId());
        // Saved under widget id 7; one saved config is enough for the Widgets row to open the
        // list.
        WidgetConfig.save(context, 7, config);

        tap(settings, "notifications_widgets");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), intent.getComponent().getClassName());
        WidgetConfigureActivity widgets = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        // Shows that the activity accepts the intent and stays open instead of finishing at once.
        assertFalse(widgets.isFinishing());
        ListView list = widgets.findViewById(ViewIds.list_servers);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(server, list.getAdapter().getItem(0));
    }

    @Test
    public void helpLicensesAndAboutOpenTheirDialogs() {
        SettingsActivity settings = openSettings();
        // Each row holds a preference key and the tag of the dialog it opens; titles holds the
        // title resource for the same index.
        String[][] rows = {{"about_help", "HelpDialog"}, {"about_licenses", "LicensesDialog"}, {"about_app", "AboutDialog"}};
        int[] titles = {StringResources.menu_main_help, StringResources.pref_licenses, StringResources.pref_about};
        // Declared outside the loop so that the last dialog shown, the about dialog, can be
        // inspected afterwards.
        AlertDialog dialog = null;
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i][0]);
            dialog = shownDialog(settings, rows[i][1]);
            assertEquals(context.getString(titles[i]), shadowOf(dialog).getTitle().toString());
        }
        // The about text names the app and its version.
        String about = texts(dialog.getWindow().getDecorView());
        assertTrue(about, about.contains(context.getString(StringResources.app_version)));

        // Help is also on the main menu; it must show the same tagged dialog there, with the help
        // text as its message.
        shadowOf(main).clickMenuItem(ViewIds.menu_item_help);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog help = shownDialog(main, "HelpDialog");
        assertEquals(context.getString(StringResources.help_text), shadowOf(help).getMessage().toString());
    }
}
