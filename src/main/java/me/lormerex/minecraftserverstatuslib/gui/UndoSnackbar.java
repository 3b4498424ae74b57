/*
 * Collects server removals and offers a single undo for them through one shared snackbar. Each
 * removal records the server with its position in the list, and the removal must happen after
 * that. The first removal creates the snackbar, and later ones only update its count text. A
 * main-thread handler dismisses the snackbar 7.5 seconds after the latest removal, and dismissal
 * clears all recorded removals. Undo puts one server back at its old index, or re-adds several
 * from the map, then broadcasts the change.
 */
package me.lormerex.minecraftserverstatuslib.gui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import me.lormerex.minecraftserverstatuslib.PluralResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.gui.activity.MainActivityLib;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;

public final class UndoSnackbar {

    /**
     * Maps each removed server to its index at removal time, keeping insertion order so a
     * multi-server undo sees them in removal order; recording the same server twice overwrites its
     * index.
     */
    static final LinkedHashMap<ServerInfo, Integer> pendingRemovals = new LinkedHashMap<ServerInfo, Integer>();

    /**
     * Non-null only while a snackbar is showing; showSnackbar uses it to choose between building a
     * new one and updating the existing text.
     */
    static Snackbar snackbar;
    private static Handler handler;

    private static void recordRemoval(Activity activity, ServerInfo server) {
        // Read while the server is still in the list, so this is its old position; a server not in
        // the list records -1.
        final int index = ServerList.getServers(activity).indexOf(server);
        pendingRemovals.put(server, index);
    }

    private static void showSnackbar(final MainActivityLib activity, View layout) {
        final int count = pendingRemovals.size();
        // The count both picks the plural form and fills its placeholder, e.g. two pending
        // removals give the plural text with 2.
        final String text =
                activity.getResources().getQuantityString(PluralResources.undo_removed, count, count);

        if (snackbar == null) {
            snackbar = Snackbar.make(layout, text, Snackbar.LENGTH_INDEFINITE)
                    .setAction(StringResources.undo, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A single removal is restored at its exact index and highlighted;
                            // with two or more, e.g. {A:2, B:5}, the whole map goes to addServers
                            // instead.
                            if (pendingRemovals.size() == 1) {
                                final Map.Entry<ServerInfo, Integer> entry =
                                        pendingRemovals.entrySet().iterator().next();

                                final ServerInfo server = entry.getKey();
                                final int index = entry.getValue();

                                ServerList.insertServer(activity, server, index);
                                ServerList.sendUpdateBroadcastAll(activity);

                                activity.refreshList();
                                activity.highlightServer(server);
                                NotificationRule.refresh(activity, server);
                            } else if (pendingRemovals.size() > 1) {
                                ServerList.addServers(activity, pendingRemovals);
                                ServerList.sendUpdateBroadcastAll(activity);

                                NotificationRule.refreshAll(activity, pendingRemovals.keySet());
                            }

                            // Emptying the map once the undo is applied means the same removals
                            // cannot be restored twice.
                            pendingRemovals.clear();
                        }
                    }).setCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Runs however the snackbar closes, including the timed dismissal, so
                            // old removals never carry into the next snackbar; resetting the field
                            // lets the next removal build a fresh one.
                            pendingRemovals.clear();
                            UndoSnackbar.snackbar = null;
                        }
                    });

            snackbar.show();

            // force the dismissal after some seconds
            getHandler().removeCallbacksAndMessages(null);
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The null check covers a snackbar already dismissed and cleared by the
                    // callback before the timer fires.
                    if (snackbar != null) snackbar.dismiss();
                }
            }, 7500);
        } else {
            // Reuses the visible snackbar, e.g. a third removal within the window changes its
            // count to 3 and restarts the 7500 ms timer.
            snackbar.setText(text);

            getHandler().removeCallbacksAndMessages(null);
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (snackbar != null) snackbar.dismiss();
                }
            }, 7500);
        }
    }

    public static void removeAllAndShowUndo(
            MainActivityLib activity,
            View layout,
            Collection<ServerInfo> servers) {
        for (ServerInfo server : servers) {
            recordRemoval(activity, server);
        }

        showSnackbar(activity, layout);
    }

    public static void removeAndShowUndo(MainActivityLib activity, View layout, ServerInfo server) {
        recordRemoval(activity, server);
        showSnackbar(activity, layout);
    }

    /**
     * Created lazily on the main looper so the delayed dismissals run on the UI thread whichever
     * thread calls.
     */
    private static Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

}
