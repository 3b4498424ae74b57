/*
 * Full-size widget that fills the RemoteViews for each state BaseWidget chooses. The online view
 * shows the name, player count, favicon, description and a speed icon taken from the server's last
 * response, and these are replaced by a pinging message while a ping is running. The offline and
 * removed views hide the content block and show their own. Text and background colors come from
 * WidgetConfig, except the removed text, which is always white.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import me.lormerex.minecraftserverstatuslib.DrawableRes;
import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

public final class Widget extends BaseWidget {

    @Override
    protected String getClickAction() {
        return "me.lormerex.minecraftserverstatuslib.widget.APPWIDGET_CLICK";
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.widget;
    }

    @Override
    protected void setClickIntents(
            RemoteViews remoteViews, WidgetConfig widgetConfig,
            PendingIntent refreshIntent, PendingIntent contentIntent) {
        // Depending on the setting, one tap on head or favicon either refreshes the server or
        // opens the app, and a tap on the body does the other.
        PendingIntent primary, secondary;

        // Method 0 makes the head and favicon send refreshIntent (the refresh broadcast from
        // renderWidget) and the body open contentIntent. Any other value swaps the two.
        if (widgetConfig.getActivationMethod() == 0) {
            primary = refreshIntent;
            secondary = contentIntent;
        } else {
            primary = contentIntent;
            secondary = refreshIntent;
        }

        remoteViews.setOnClickPendingIntent(ViewIds.layout_head, primary);
        remoteViews.setOnClickPendingIntent(ViewIds.layout_favicon, primary);
        remoteViews.setOnClickPendingIntent(ViewIds.layout_widget, secondary);
    }

    @Override
    protected void showOnline(
            Context context, RemoteViews remoteViews,
            WidgetConfig widgetConfig, ServerInfo serverInfo) {
        // Only the online view sets the background color; the offline and removed views leave the
        // one drawn earlier.
        remoteViews.setInt(ViewIds.layout_widget, "setBackgroundColor", widgetConfig.getBackgroundColor());

        // Every state sets the visibility of all three containers, because the same widget may
        // have shown a different state before.
        remoteViews.setViewVisibility(ViewIds.text_removed, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_offline, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_content, View.VISIBLE);

        remoteViews.setTextViewText(ViewIds.text_name, serverInfo.getName());
        remoteViews.setTextColor(ViewIds.text_name, widgetConfig.getForegroundColor());
        remoteViews.setTextColor(ViewIds.text_description, widgetConfig.getForegroundColor());
        remoteViews.setTextColor(ViewIds.text_players, widgetConfig.getForegroundColor());

        ServerResponse response = serverInfo.getResponse();

        // With no response, the player text and favicon keep whatever the views already held.
        if ((response != null)) {
            if (response.hasError()) {
                // An error clears the player count; a response with no players object leaves the
                // old text as it was.
                remoteViews.setTextViewText(ViewIds.text_players, null);
            } else if (response.getPlayers() != null) {
                // Example: 5 online out of 20 gives "5/20", with no spaces, unlike WidgetSmall.
                String playersText = response.getPlayers().getOnline() + "/" + response.getPlayers().getMax();
                remoteViews.setTextViewText(ViewIds.text_players, playersText);
            }

            // The favicon is hidden both when the response has none and when it fails to load.
            if (response.getFavicon() != null) {
                BitmapDrawable drawable = response.loadFavicon(context.getResources(), serverInfo);
                if (drawable != null) {
                    remoteViews.setImageViewBitmap(ViewIds.image_favicon, drawable.getBitmap());
                    remoteViews.setViewVisibility(ViewIds.image_favicon, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(ViewIds.image_favicon, View.GONE);
                }
            } else {
                remoteViews.setViewVisibility(ViewIds.image_favicon, View.GONE);
            }
        }

        Log.d("Widget", "Response: " + response);

        // The pinging state overrides the player text set above. The description and speed icon
        // change only when there is a response, so a first ping keeps the layout's defaults.
        if (serverInfo.isPinging(context)) {
            remoteViews.setTextViewText(ViewIds.text_players, null);

            if (response != null) {
                remoteViews.setTextViewText(ViewIds.text_description, context.getString(StringResources.server_status_pinging));
                remoteViews.setImageViewResource(ViewIds.image_speed, DrawableRes.ic_pinging_3);
            }
        } else if (response != null) {
            if (response.hasError()) {
                remoteViews.setTextViewText(ViewIds.text_description, ChatFormatter.toSpanned(ChatFormatter.formatStatus(context, response.getError())));
                remoteViews.setImageViewResource(ViewIds.image_speed, DrawableRes.ic_ping_error);
            } else {
                // A missing description is shown as empty text rather than as the previous one.
                remoteViews.setTextViewText(ViewIds.text_description, ChatFormatter.toSpanned(response.getDescription() == null ? "" : response.getDescription().getText()));
                // The icon is chosen from the response speed by UiUtils.getPingIcon.
                remoteViews.setImageViewResource(ViewIds.image_speed, UiUtils.getPingIcon(context, response.getSpeed()));
            }
        }
    }

    @Override
    protected void showOffline(
            Context context, RemoteViews remoteViews,
            WidgetConfig widgetConfig, ServerInfo serverInfo) {
        remoteViews.setViewVisibility(ViewIds.layout_content, View.GONE);
        remoteViews.setViewVisibility(ViewIds.text_removed, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_offline, View.VISIBLE);

        remoteViews.setTextViewText(ViewIds.text_offline_name, serverInfo.getName());
        // text_offline gets only a color here; its wording is not set by this method.
        remoteViews.setTextColor(ViewIds.text_offline, widgetConfig.getForegroundColor());
        remoteViews.setTextColor(ViewIds.text_offline_name, widgetConfig.getForegroundColor());
    }

    @Override
    protected void showRemoved(Context context, RemoteViews remoteViews) {
        remoteViews.setViewVisibility(ViewIds.layout_content, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_offline, View.GONE);
        remoteViews.setViewVisibility(ViewIds.text_removed, View.VISIBLE);
        // White is fixed because this view has no config to take a color from.
        remoteViews.setTextColor(ViewIds.text_removed, Color.WHITE);
    }
}
