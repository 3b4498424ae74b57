/*
 * Compact widget in which the favicon view also serves as the status icon. The online view shows
 * the name and either the player count, an error or a pinging message. The offline and removed
 * views hide the background block and show a text block in its place. Colors come from
 * WidgetConfig, except the removed text, which is white.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

public final class WidgetSmall extends BaseWidget {

    @Override
    protected String getClickAction() {
        // Same action string as Widget; the explicit class on the click intent keeps the two
        // providers apart.
        return "me.lormerex.minecraftserverstatuslib.widget.APPWIDGET_CLICK";
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.widget_small;
    }

    @Override
    protected void setClickIntents(RemoteViews remoteViews, WidgetConfig widgetConfig, PendingIntent refreshIntent, PendingIntent contentIntent) {
        // Unlike Widget, this swaps the view ids rather than the intents. Method 0 makes the
        // favicon send refreshIntent and the body send contentIntent.
        int refreshViewId, contentViewId;

        // Unlike Widget, this swaps the view ids rather than the intents. Method 0 makes the
        // favicon send refreshIntent and the body send contentIntent.
        if (widgetConfig.getActivationMethod() == 0) {
            refreshViewId = ViewIds.image_favicon;
            contentViewId = ViewIds.layout_widget;
        } else {
            refreshViewId = ViewIds.layout_widget;
            contentViewId = ViewIds.image_favicon;
        }

        remoteViews.setOnClickPendingIntent(refreshViewId, refreshIntent);
        remoteViews.setOnClickPendingIntent(contentViewId, contentIntent);
    }

    @Override
    protected void showOnline(Context context, RemoteViews remoteViews, WidgetConfig widgetConfig, ServerInfo serverInfo) {
        remoteViews.setInt(ViewIds.layout_background, "setBackgroundColor", widgetConfig.getBackgroundColor());

        // The visibility of all three blocks is reset here, because the widget may have been
        // showing the offline or removed state.
        remoteViews.setViewVisibility(ViewIds.image_favicon, View.VISIBLE);
        remoteViews.setViewVisibility(ViewIds.layout_background, View.VISIBLE);
        remoteViews.setViewVisibility(ViewIds.layout_info, View.GONE);

        remoteViews.setTextViewText(ViewIds.text_name, serverInfo.getName());
        remoteViews.setInt(ViewIds.text_name, "setMaxLines", 2);
        remoteViews.setInt(ViewIds.text_players, "setMaxLines", 3);
        remoteViews.setTextColor(ViewIds.text_name, widgetConfig.getForegroundColor());
        remoteViews.setTextColor(ViewIds.text_players, widgetConfig.getForegroundColor());

        // While pinging, the favicon keeps its last image; only the player text changes.
        if (serverInfo.isPinging(context)) {
            remoteViews.setTextViewText(ViewIds.text_players, context.getString(StringResources.server_status_pinging));
        } else {
            ServerResponse response = serverInfo.getResponse();

            if (response != null) {
                if (response.hasError()) {
                    // On an error, the error icon replaces the favicon and the error text goes
                    // into the players view.
                    remoteViews.setTextViewText(ViewIds.text_players, ChatFormatter.toSpanned(ChatFormatter.formatStatus(context, response.getError(), true)));
                    remoteViews.setImageViewResource(ViewIds.image_favicon, DrawableRes.ic_ping_error);
                } else {
                    // Example: 5 of 20 gives "5 / 20", with spaces; a response with no players
                    // object clears the text.
                    String playersText = response.getPlayers() == null ? null : response.getPlayers().getOnline() + " / " + response.getPlayers().getMax();
                    remoteViews.setTextViewText(ViewIds.text_players, playersText);
                    if (response.getFavicon() != null) {
                        BitmapDrawable drawable = response.loadFavicon(context.getResources(), serverInfo);
                        if (drawable != null) {
                            remoteViews.setImageViewBitmap(ViewIds.image_favicon, drawable.getBitmap());
                            // Returning here stops the speed icon below from overwriting a favicon
                            // that loaded.
                            return;
                        }
                    }

                    // Reached when there is no favicon or it fails to load, so the speed icon
                    // takes its place.
                    remoteViews.setImageViewResource(ViewIds.image_favicon, UiUtils.getPingIcon(context, response.getSpeed()));
                }
            }
        }
    }

    @Override
    protected void showOffline(Context context, RemoteViews remoteViews, WidgetConfig widgetConfig, ServerInfo serverInfo) {
        remoteViews.setViewVisibility(ViewIds.image_favicon, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_background, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_info, View.VISIBLE);
        // Offline shows the name line, which showRemoved hides; the offline view has to undo that.
        remoteViews.setViewVisibility(ViewIds.text_info_name, View.VISIBLE);
        remoteViews.setTextViewText(ViewIds.text_info, context.getString(StringResources.widget_offline));
        remoteViews.setTextViewText(ViewIds.text_info_name, serverInfo.getName());
        remoteViews.setTextColor(ViewIds.text_info, widgetConfig.getForegroundColor());
        remoteViews.setTextColor(ViewIds.text_info_name, widgetConfig.getForegroundColor());
        remoteViews.setInt(ViewIds.text_info_name, "setMaxLines", 2);
        remoteViews.setInt(ViewIds.text_info, "setMaxLines", 2);
    }

    @Override
    protected void showRemoved(Context context, RemoteViews remoteViews) {
        remoteViews.setViewVisibility(ViewIds.image_favicon, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_background, View.GONE);
        remoteViews.setViewVisibility(ViewIds.layout_info, View.VISIBLE);
        // The removed view has no ServerInfo, so the name line is hidden and the message can use
        // up to 4 lines.
        remoteViews.setViewVisibility(ViewIds.text_info_name, View.GONE);
        remoteViews.setTextViewText(ViewIds.text_info, context.getString(StringResources.widget_removed_small));
        remoteViews.setTextColor(ViewIds.text_info, Color.WHITE);
        remoteViews.setInt(ViewIds.text_info, "setMaxLines", 4);
    }
}
