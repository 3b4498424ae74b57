/*
 * Drives SearchActivity against a locally served ListSite whose address is written to the
 * server_list_site setting. Most tests open the search as the main list does, building the
 * activity from the intent its search button started. One test builds an ACTION_SEARCH intent
 * instead, and one starts offline with no site at all. Before reading the adapter, each check
 * waits for the flipper to show child 1, because results arrive only after the activity is set up.
 */
package me.lormerex.minecraftserverstatuslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.SearchActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import stubs.ListSite;

/**
 * Job 8: the server search, opened from the main list's search button, against the stand-in list
 * site named by the "server_list_site" setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ListSite site;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        context = RuntimeEnvironment.getApplication();
        // The rows file is read from a path relative to the working directory, as in MapTest.
        site = new ListSite(ListSite.readRows(Paths.get("stubs/servers/stubs/servers.txt")), 3).start(0);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Opens the search as the user does: the main list's search button. */
    private SearchActivity openSearch() throws Exception {
        Activity mainActivity = TestSupport.launchMain();
        mainActivity.findViewById(ViewIds.button_search).performClick();
        // Robolectric records a started intent instead of launching it, so the search activity is
        // built by hand from that intent.
        Intent search = shadowOf(mainActivity).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    private static String rowText(ListView list, int position, int viewId) {
        // Each row is built from the adapter for its position, so rows that aren't laid out can
        // still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void searchListsPagesFindsByNameAndAddsAResult() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_list_site", site.getAddress()).commit();
        final SearchActivity activity = openSearch();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(ViewIds.search_flipper);
        final ListView list = (ListView) activity.findViewById(ViewIds.list);
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1);
        // the hidden loading text is left without its animation
        assertEquals("Loading servers", ((TextView) activity.findViewById(ViewIds.text_search_loading)).getText().toString());

        // page 1: three ranked rows (the sponsored ones are skipped) and the load-more row
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1. Blockfort Survival", rowText(list, 0, ViewIds.text_name));
        assertEquals("57/200 players", rowText(list, 0, ViewIds.text_players));

        ViewGroup more = (ViewGroup) list.getAdapter().getView(3, null, list);
        // The load-more row comes last, at position 3 after the three results.
        more.findViewById(ViewIds.button_search_more).performClick();
        // Three rows from each of two pages plus the load-more row give 7. Position 3 then holds
        // the first row of page 2, ranked 4.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("4. Creeper Valley", rowText(list, 3, ViewIds.text_name));

        // a typed query
        activity.findViewById(ViewIds.menu_item_search).performClick();
        SearchView searchView = TestSupport.find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query as well as setting its text.
        searchView.setQuery("craft", true);
        // Both are waited on, so the three rows counted are the query's results and not the
        // earlier ranked list.
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1 && list.getAdapter().getCount() == 3);
        assertEquals("9. Craftlands Creative", rowText(list, 0, ViewIds.text_name));
        // The row shows the address as host:port, and the add check below looks up this same
        // string.
        assertEquals("127.0.0.1:25609", rowText(list, 0, ViewIds.text_address));

        // add a result: saved, and its button disabled
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(ViewIds.button_add).performClick();
        // hasServer is given the address text exactly as the row shows it.
        assertTrue(ServerList.hasServer(context, "127.0.0.1:25609"));
        // A freshly built row is checked, so the disabled button comes from the adapter binding
        // the saved state, not from the view that was clicked.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(ViewIds.button_add).isEnabled());
    }

    @Test
    public void aSearchIntentListsItsQueryAndARecreatedScreenKeepsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_list_site", site.getAddress()).commit();
        TestSupport.launchMain();
        // An ACTION_SEARCH intent carrying the query in SearchManager.QUERY, the form a system
        // search delivers.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "craft");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        final ListView list = (ListView) controller.get().findViewById(ViewIds.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("9. Craftlands Creative", rowText(list, 0, ViewIds.text_name));

        // recreate takes the activity through a save and a restore. The checks right after have no
        // wait, so the results page and its three rows must be back at once.
        controller.recreate();
        assertEquals(1, ((ViewFlipper) controller.get().findViewById(ViewIds.search_flipper)).getDisplayedChild());
        ListView restored = (ListView) controller.get().findViewById(ViewIds.list);
        assertEquals(3, restored.getAdapter().getCount());
        assertEquals("9. Craftlands Creative", rowText(restored, 0, ViewIds.text_name));
    }

    @Test
    public void leavingWhileOfflineStopsTheLoadingAnimation() throws Exception {
        // Clearing the active network makes the device look offline before the search starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built with no intent and no site setting.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        TextView loading = (TextView) controller.get().findViewById(ViewIds.text_search_loading);
        // The activity is ended while its loading text is still showing.
        controller.pause().stop().destroy();
        // The main looper is run 300 ms on after destroy, so any animation step still posted would
        // run; the text must still read "Loading servers".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Loading servers", loading.getText().toString());
    }

    @Test
    public void aSiteThatDoesNotAnswerShowsTheFailure() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_list_site", "http://127.0.0.1:" + TestSupport.closedPort()).commit();
        SearchActivity activity = openSearch();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(ViewIds.search_flipper);
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals(0, ((ListView) activity.findViewById(ViewIds.list)).getAdapter().getCount());
        assertEquals("The search failed.", ((TextView) activity.findViewById(ViewIds.text_list_empty)).getText().toString());
    }
}
