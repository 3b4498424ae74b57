/*
 * Base app-widget provider that draws each widget from its stored WidgetConfig; subclasses supply
 * the layout and the online, offline and removed views. updateWidget and refreshWidgetFor send an
 * explicit update broadcast to the Widget or WidgetSmall provider, which reaches onUpdate and then
 * renderWidget. A click broadcast that carries the subclass's action draws the widget again and
 * submits a query. Deleting a widget removes its config and reschedules pings, because the widget
 * may have been the only thing keeping its server watched. findWidgetId maps a server back to a
 * widget id by scanning the "appwidget_<id>" keys.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import me.lormerex.minecraftserverstatuslib.gui.activity.MainActivityLib;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public abstract class BaseWidget extends AppWidgetProvider {
    private static final String TAG = BaseWidget.class.getSimpleName();

    public BaseWidget() {
        super();
    }

    public static void updateWidget(Context context, int widgetId) {
        WidgetConfig config = WidgetConfig.load(context, widgetId);
        // A widget with no stored config is routed to the small provider.
        boolean small = config == null || config.isSmall();
        sendUpdateBroadcast(context, widgetId, small);
    }

    private static void sendUpdateBroadcast(Context context, int appWidgetId, boolean small) {
        int[] appWidgetIds = new int[]{appWidgetId};
        // The intent names the provider class, so only the provider of the matching size gets this
        // update.
        Intent intent = new Intent(context, small ? WidgetSmall.class : Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    public static void refreshWidgetFor(Context context, ServerInfo serverInfo) {
        // findWidgetId stops at the first match, so only one widget is redrawn even if several
        // show the same server.
        int widgetId = findWidgetId(context, serverInfo);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            updateWidget(context, widgetId);
        }
    }

    /**
     * Picks the removed, online or offline view for one widget and pushes it; refresh also submits
     * a query.
     */
    private static void renderWidget(Context context, BaseWidget baseWidget, AppWidgetManager appWidgetManager, int appWidgetId, boolean refresh) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), baseWidget.getLayoutId());
        WidgetConfig widgetConfig = WidgetConfig.load(context, appWidgetId);

        // With no config nothing is pushed, so the widget keeps the views it last showed.
        if (widgetConfig != null) {
            ServerInfo serverInfo = ServerList.findServer(context, widgetConfig.getServerId());
            if (serverInfo == null) {
                baseWidget.showRemoved(context, remoteViews);
            } else {
                if (CommonUtils.isNetworkAvailable(context)) {
                    int[] appWidgetIdArray = new int[]{appWidgetId};
                    Intent intentUpdate = new Intent(context, baseWidget.getClass());
                    intentUpdate.setAction(baseWidget.getClickAction());
                    intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIdArray);
                    // Using appWidgetId as the request code gives each widget its own
                    // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the
                    // ids extra of every widget's refresh intent.
                    PendingIntent refreshIntent = PendingIntent.getBroadcast(context, appWidgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intentServerController = new Intent(context, MainActivityLib.getMainActivityClass(context));
                    intentServerController.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentServerController.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // The widget id goes to the main activity as an extra, and the same per-widget
                    // request code keeps each widget's extra apart.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, appWidgetId, intentServerController, PendingIntent.FLAG_UPDATE_CURRENT);

                    baseWidget.setClickIntents(remoteViews, widgetConfig, refreshIntent, contentIntent);

                    // Only the click path passes true; onUpdate passes false, so system update
                    // passes never trigger a query.
                    if (refresh) {
                        QueryScheduler.submit(context, null, serverInfo);
                    }

                    baseWidget.showOnline(context, remoteViews, widgetConfig, serverInfo);
                } else {
                    // Without a network no click intents are set, so the offline view keeps
                    // whatever click handlers the widget had before.
                    baseWidget.showOffline(context, remoteViews, widgetConfig, serverInfo);
                }
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Returns true as soon as any server in the list has a widget; an empty list gives false.
     */
    public static boolean hasAnyWidget(Context context) {
        for (ServerInfo serverInfo : ServerList.getServers(context)) {
            if (hasWidgetFor(context, serverInfo)) {
                return true;
            }
        }

        return false;
    }

    abstract protected String getClickAction();

    abstract protected int getLayoutId();

    abstract protected void setClickIntents(RemoteViews remoteViews, WidgetConfig widgetConfig, PendingIntent refreshIntent, PendingIntent contentIntent);

    abstract protected void showOnline(Context context, RemoteViews remoteViews, WidgetConfig widgetConfig, ServerInfo serverInfo);

    abstract protected void showOffline(Context context, RemoteViews remoteViews, WidgetConfig widgetConfig, ServerInfo serverInfo);

    abstract protected void showRemoved(Context context, RemoteViews remoteViews);

    private void renderWidgetInstance(Context context, BaseWidget baseWidget, AppWidgetManager appWidgetManager, int appWidgetId, boolean refresh) {
        renderWidget(context, baseWidget, appWidgetManager, appWidgetId, refresh);
    }

    public static boolean hasWidgetFor(Context context, ServerInfo serverInfo) {
        int widgetId = findWidgetId(context, serverInfo);
        return widgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    /**
     * Reads every key in the preferences file WidgetConfig uses and parses the id from the key
     * suffix, e.g. "appwidget_42" gives 42. It returns INVALID_APPWIDGET_ID for null arguments,
     * for no match, or if any parse throws.
     */
    public static int findWidgetId(Context context, ServerInfo serverInfo) {
        if (context == null || serverInfo == null) {
            return AppWidgetManager.INVALID_APPWIDGET_ID;
        }

        try {
            // This is the same file WidgetConfig reads and writes.
            SharedPreferences sharedPreferences = context.getSharedPreferences("me.lormerex.minecraftserverstatuslib.widget.ServerWidget", Context.MODE_PRIVATE);
            for (String key : sharedPreferences.getAll().keySet()) {
                if (key.startsWith("appwidget_")) {
                    WidgetConfig widgetConfig = JsonUtils.fromJson(sharedPreferences.getString(key, null), WidgetConfig.class);

                    if ((widgetConfig != null) && serverInfo.getId().equals(widgetConfig.getServerId())) {
                        return Integer.parseInt(key.substring("appwidget_".length()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Both subclasses return the same action string; the explicit class on the click intent is
        // what keeps a click within its own provider.
        if (getClickAction().equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            for (int appWidgetId : appWidgetIds) {
                renderWidgetInstance(context, this, appWidgetManager, appWidgetId, true);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                int[] appWidgetIds = new int[]{appWidgetId};
                onDeleted(context, appWidgetIds);
            }
        }

        // The base dispatch still runs for every action, so standard update and delete broadcasts
        // reach onUpdate and onDeleted as well.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetConfig.delete(context, appWidgetId);
        }

        // Runs after the configs are deleted, so computeNextPing no longer counts these widgets
        // when it decides whether a server is watched.
        PingReceiver.scheduleNextPing(context);

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // false means that system update passes only redraw from the current response.
            renderWidgetInstance(context, this, appWidgetManager, appWidgetId, false);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
