/*
 * Holds the views of one search result row and fills them from a SearchResultItem. bind writes
 * chat-coloured name, address and player text and stores the row position on the add button.
 * Pressing the button disables it and asks the adapter to add the server at that position.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.net.search.SearchResultItem;

final class SearchResultRowHolder {

    /**
     * Formats rank then name after the yellow colour code, e.g. rank 3 and "Lobby" give "3.
     * Lobby".
     */
    private static final String nameFormat = ChatColor.YELLOW + "%d. %s";

    /**
     * Built once from the first holder's context and shared by every later row, because it embeds
     * a localized label.
     */
    private static String playersFormat;

    final SearchResultAdapter adapter;

    final TextView nameView;
    final TextView addressView;
    final TextView playersView;
    final Button addButton;

    public SearchResultRowHolder(Context context, SearchResultAdapter adapter, View view) {
        super();

        // For example, 12 of 100 players shows both counts in white, with a gray slash and a gray
        // label.
        if (playersFormat == null)
            playersFormat = ChatColor.WHITE + "%d" + ChatColor.GRAY + "/" + ChatColor.WHITE + "%d "
                    + ChatColor.GRAY + context.getString(StringResources.search_item_players);

        // Tagging here lets the adapter's getView recover this holder from a recycled view.
        view.setTag(this);

        this.adapter = adapter;

        this.nameView = view.findViewById(ViewIds.text_name);
        this.addressView = view.findViewById(ViewIds.text_address);
        this.playersView = view.findViewById(ViewIds.text_players);
        this.addButton = view.findViewById(ViewIds.button_add);

        this.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Disabled before adding so a second tap cannot submit the same server again;
                    // the next bind sets the state again from isServerAdded.
                    v.setEnabled(false);
                    // The tag set by bind supplies the row's current position.
                    SearchResultRowHolder.this.adapter.addServer((Integer) v.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        FontHelper.applyFont(new TextView[]{nameView, addressView, playersView, addButton});
    }

    public void bind(int position, SearchResultItem item) {
        nameView.setText(ChatFormatter.toSpanned(String.format(nameFormat, item.getRank(), item.getName())));
        addressView.setText(ChatFormatter.toSpanned(ChatColor.DARK_GRAY + item.getAddress()));
        playersView.setText(ChatFormatter.toSpanned(String.format(playersFormat, item.getPlayers(), item.getMaxPlayers())));

        addButton.setTag(position);
        // The button stays enabled only for addresses not yet in the server list.
        addButton.setEnabled(!adapter.isServerAdded(position));
    }

}
