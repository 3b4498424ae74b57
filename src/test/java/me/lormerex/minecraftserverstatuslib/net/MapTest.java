/*
 * Drives MapActivity the way a server row's popup opens it, using a saved server whose map address
 * points at a locally served ListSite. setUp resets app state, starts the site and saves one
 * server. Each test then sets that server's map address before openMap, because the activity is
 * given only the server's id. The FreshWebView shadow is installed through @Config so the activity
 * can pass a null saved state to the WebView on a fresh start.
 */
package me.lormerex.minecraftserverstatuslib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import me.lormerex.minecraftserverstatuslib.TestSupport;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.activity.MapActivity;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import stubs.ListSite;

/**
 * Job 11: a server's web map, opened as the row's popup opens it (MapActivity with the server id),
 * against the stand-in site's map page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.FreshWebView.class)
public class MapTest {

    /**
     * MapActivity.onCreate hands the WebView a null saved state on a fresh start, which a device's
     * WebView ignores and Robolectric's shadow doesn't.
     */
    @Implements(WebView.class)
    public static class FreshWebView extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            // A null state returns null without calling the parent, so a fresh start never reaches
            // ShadowWebView.restoreState. A real saved Bundle still goes through to it.
            return inState == null ? null : super.restoreState(inState);
        }
    }

    private ListSite site;
    private Context context;
    private ServerInfo server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppState();
        context = RuntimeEnvironment.getApplication();
        // The rows file is read from a path relative to the working directory, so the test must
        // run from the directory that holds stubs/.
        site = new ListSite(ListSite.readRows(Paths.get("stubs/servers/stubs/servers.txt")), 10).start(0);
        // The game address is only needed to build a ServerInfo; both tests set the map address
        // separately.
        server = new ServerInfo("World", ServerAddress.parse("127.0.0.1:25601"));
        // Saved to the list so MapActivity can find the server by the id that openMap puts in the
        // intent.
        ServerList.addServer(context, server);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private MapActivity openMap() {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("serverId", server.getId());
        // setup() takes the activity through create, start and resume, so its views exist and are
        // shown when this returns.
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /** The site's start page leads to the map by a lowercase meta refresh and an iframe, both relative. */
    @Test
    public void mapPageIsShownInTheWebView() throws Exception {
        // Replacing /map with /start aims at the site's start page. Reaching the map page from
        // there needs both the meta refresh and the iframe to be followed.
        server.setMapAddress(ServerAddress.parseWithPort(site.getMapAddress().replace("/map", "/start"), 80));
        MapActivity activity = openMap();
        final WebView webView = (WebView) activity.findViewById(ViewIds.webview_map);
        // The page is handed to the WebView through loadDataWithBaseURL, so the shadow's last
        // loaded data shows what was fetched. waitFor polls until that call has happened.
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        ShadowWebView web = shadowOf(webView);
        // "new DynMap" is text from the map page, so finding it shows the start page was followed
        // through to the map rather than shown itself.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("new DynMap"));
        // the WebView engine's part: it reports the page finished, then the flipper shows it
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadDataWithBaseURL().baseUrl);
        // The flipper's switch is not read straight away; the main looper is run 600 ms ahead
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Child 2 is the page in the WebView; child 1, as the next test shows, is the not-found
        // text.
        assertEquals(2, ((ViewFlipper) activity.findViewById(ViewIds.map_flipper)).getDisplayedChild());
    }

    @Test
    public void missingMapShowsTheAddressAndChangeAddressLoadsTheNewOne() throws Exception {
        // /nomap is not a map page on the site, so the activity must end on the not-found screen.
        String missing = site.getMapAddress().replace("/map", "/nomap");
        server.setMapAddress(ServerAddress.parseWithPort(missing, 80));
        MapActivity activity = openMap();
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(ViewIds.map_flipper);
        TestSupport.waitFor(() -> flipper.getDisplayedChild() == 1);
        // The message puts the address that failed on its own line after a newline.
        assertEquals("No map was found at\n" + missing,
                ((TextView) activity.findViewById(ViewIds.text_map_not_found)).getText().toString());

        activity.findViewById(ViewIds.button_change_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The change-address dialog is reached as the latest dialog Robolectric recorded, since
        // the click hands back no reference to it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = TestSupport.find(dialog.getWindow().getDecorView(), EditText.class);
        // The field starts filled with the address that failed.
        assertEquals(missing, input.getText().toString());
        input.setText(site.getMapAddress());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The address saved in the server list, formatted with 80 as when it was parsed, must read
        // back as the text typed into the dialog. This shows the change is stored, not only shown.
        assertEquals(site.getMapAddress(), ServerList.findServer(context, server.getId()).getMapAddress().format(80));
        // the map is fetched again from the new address
        final WebView webView = (WebView) activity.findViewById(ViewIds.webview_map);
        // A fresh loadDataWithBaseURL call shows the activity fetched the map again from the
        // changed address.
        TestSupport.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }
}
