/*
 * Caches a server row's name and address views so recycled rows are bound without repeated
 * lookups. The constructor also applies the font and stores the holder in the view's tag, which
 * ServerAdapter reads back.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.view.View;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

final class ServerInfoHolder {

    final TextView nameView;
    final TextView addressView;

    public ServerInfoHolder(View view) {
        nameView = view.findViewById(ViewIds.text_name);
        addressView = view.findViewById(ViewIds.text_address);
        FontHelper.applyFont(nameView, addressView);
        view.setTag(this);
    }

    public void bind(ServerInfo server) {
        nameView.setText(server.getName());
        // The address object is shown through its toString form.
        addressView.setText(server.getAddress().toString());
    }

}
