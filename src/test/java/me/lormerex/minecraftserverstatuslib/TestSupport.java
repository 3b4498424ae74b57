package me.lormerex.minecraftserverstatuslib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import me.lormerex.minecraftserverstatuslib.cache.IconCache;
import me.lormerex.minecraftserverstatuslib.gui.UndoSnackbar;
import me.lormerex.minecraftserverstatuslib.gui.util.BitmapCache;
import me.lormerex.minecraftserverstatuslib.net.ping2.LanScanner;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide caches outlive a
 * test; resetAppState clears them as a new process would have them.
 */
public final class TestSupport {

    public static void resetAppState() {
        clear(ServerList.class, "servers");
        clear("me.lormerex.minecraftserverstatuslib.server.ServerStore", "preferences");
        clear(QueryScheduler.class, "instance");
        clear(AppSettings.class, "prefs");
        clear(WidgetConfig.class, "cache");
        clear(UndoSnackbar.class, "snackbar");
        clear(UndoSnackbar.class, "handler");
        clear(BitmapCache.class, "instance");
        clear(IconCache.class, "instance");
        LanScanner.clearResults();
    }

    /**
     * Runs the main looper until the condition holds, for background work (AsyncTasks, sockets)
     * that posts its results there.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
