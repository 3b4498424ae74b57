/*
 * Binds the expanded server row. The constructor looks up the extra views once and attaches the
 * adapter's click listeners. bind runs ServerRowBinder's binding first and then fills the player
 * list and button state for the current server. Each button carries that server as its tag, which
 * is the only per-row data attached to the buttons here. The fields are final and set once, so a
 * recycled row keeps its views and listeners and only its content changes between bind calls.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;

/**
 * Row for one server that adds a sampled player list and refresh, stats and popup buttons on top
 * of what ServerRowBinder binds.
 */
final class MaximizedRowBinder extends ServerRowBinder {

    final TextView playerListView;
    final Button refreshButton;
    final Button statsButton;
    final View popupButton;

    /**
     * Row with player list and action buttons
     */
    public MaximizedRowBinder(ServerListAdapter adapter, View view) {
        // The base constructor runs first, setting up the inherited views such as descriptionView
        // that bind uses.
        super(view);
        // Get the views
        playerListView = view.findViewById(ViewIds.text_player_list);
        refreshButton = view.findViewById(ViewIds.button_refresh);
        statsButton = view.findViewById(ViewIds.button_stats);
        popupButton = view.findViewById(ViewIds.button_popup);
        // Bind click handlers
        refreshButton.setOnClickListener(adapter.getToggleClickListener());
        statsButton.setOnClickListener(adapter.getStatsClickListener());
        popupButton.setOnClickListener(adapter.getPopupClickListener());
        // Set font
        FontHelper.applyFont(playerListView, refreshButton, statsButton);
    }

    /**
     * Every step runs on a recycled row, so visibility, tags and enabled state are set on every
     * call, never only once.
     */
    @Override
    public void bind(Context context, ServerItem item, int position) {
        // Base binding runs first; the steps below only add to it or override it, as with the
        // description's line limit.
        super.bind(context, item, position);
        try {
            ServerInfo server = (ServerInfo) item;
            // Get server data
            ServerResponse response = server.getResponse();
            // Display player list
            if (response != null && !response.hasError() && response.getPlayers() != null && response.getPlayers().getSample() != null && response.getPlayers().getSample().length > 0) {
                // Determine whether to use a comma or new line as separator
                int sampleCount = response.getPlayers().getSample().length;
                // If any sampled name contains the section sign, names go one per line instead of
                // comma-separated; the loop stops at the first such name.
                boolean newLine = false;
                for (int i = 0; i < sampleCount && !newLine; i++) {
                    if (response.getPlayers().getSample()[i].getName().indexOf('\u00A7') != -1) {
                        newLine = true;
                    }
                }
                // Build the list and set it to the view
                playerListView.setText(ChatFormatter.toSpanned(TextUtils.join(newLine ? "\n" : ", ", response.getPlayers().getSample())));
                playerListView.setVisibility(View.VISIBLE);
            } else {
                // Don't display player list if empty
                playerListView.setVisibility(View.GONE);
            }
            // Set click listener tag and enabled status for buttons
            refreshButton.setTag(server);
            // Refresh stays disabled while this server is already updating.
            refreshButton.setEnabled(!server.isPinging(context));
            statsButton.setTag(server);
            popupButton.setTag(server);
            // Expanded rows allow up to 10 description lines. This is set on every bind because
            // the row may have been recycled.
            descriptionView.setMaxLines(10);
        } catch (Exception ex) {
            // Any failure, such as an item that is not a ServerInfo, skips the remaining steps, so
            // those views keep what a recycled row last showed.
            ex.printStackTrace();
        }
    }

}
