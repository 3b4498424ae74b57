/*
 * Shared helpers for the Robolectric tests: they reset the app's static state, launch the main
 * activity, start a GameServer, find views and dialogs, and pump the main looper until background
 * work lands. resetAppState belongs at the start of each test's setup, before anything touches the
 * app's static fields. The private clear helpers do the reflection: each reads a static field by
 * name, nulls it and returns the old value. A missing class or field fails the test with an
 * AssertionError.
 */
package me.lormerex.minecraftserverstatuslib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.lormerex.minecraftserverstatuslib.cache.IconCache;
import me.lormerex.minecraftserverstatuslib.gui.UndoSnackbar;
import me.lormerex.minecraftserverstatuslib.gui.util.BitmapCache;
import me.lormerex.minecraftserverstatuslib.net.ping2.LanScanner;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;
import stubs.GameServer;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide caches outlive a
 * test; resetAppState clears them as a new process would have them.
 */
public final class TestSupport {

    public static void resetAppState() {
        // A LAN scan an earlier test started reads that test's settings when it ends, and would
        // cache them for this one.
        Thread scan = (Thread) clear(LanScanner.class, "scanThread");
        // The field is nulled before the join, and the join waits as long as the scan takes; a
        // null field means there is no thread to wait for.
        try {
            if (scan != null) {
                scan.join();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        clear(ServerList.class, "servers");
        // ServerStore is looked up by name through Class.forName instead of a class literal, and a
        // missing class fails the test.
        clear("me.lormerex.minecraftserverstatuslib.server.ServerStore", "preferences");
        clear(QueryScheduler.class, "instance");
        clear(AppSettings.class, "prefs");
        clear(WidgetConfig.class, "cache");
        clear(UndoSnackbar.class, "snackbar");
        clear(UndoSnackbar.class, "handler");
        clear(BitmapCache.class, "instance");
        clear(IconCache.class, "instance");
        // Results are cleared only after the scan thread has ended, so it cannot add a late result
        // back.
        LanScanner.clearResults();
    }

    /**
     * Launches the app as the launcher does.
     */
    public static Activity launchMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity the launcher would open from the package's launch intent, then
        // loads that class by name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed and has views laid out.
        return Robolectric.buildActivity(main, launch).setup().get();
    }

    /**
     * The stand-in game server "World" with Alice and Bob of 20 online, RCON password "secret".
     */
    public static GameServer startGameServer() throws IOException {
        return new GameServer("World", "A stand-in server", Arrays.asList("Alice", "Bob"), 20, "secret").start();
    }

    /**
     * A loopback TCP port nothing listens on.
     */
    public static int closedPort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, so nothing is
        // listening there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The first view of the type in the tree, for views that have no id (dialog input, SearchView).
     */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, pre-order: the view itself comes before its children, and earlier children
        // before later ones; returns null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The dialog of the dialog fragment shown under the tag, once the main looper has run.
     */
    public static AlertDialog dialog(Activity activity, String tag) {
        // Showing a DialogFragment commits a transaction posted to the main looper, so the looper
        // is idled before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Runs the main looper until the condition holds, for background work (AsyncTasks, sockets)
     * that posts its results there.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 seconds and idles the looper before each check so posted
        // results are applied first; the condition is always checked at least once.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    private static void clear(String type, String name) {
        try {
            clear(Class.forName(type), name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Object clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            // field.get(null) and set(null, null) only work on static fields; a final or missing
            // field throws, which surfaces as an AssertionError.
            field.set(null, null);
            return value;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
