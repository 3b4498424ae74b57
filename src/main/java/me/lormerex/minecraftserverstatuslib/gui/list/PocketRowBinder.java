/*
 * Fills a row for a LanScanner result. The name line shows the server's message of the day when it
 * has non-blank text, else its host name, else a fixed unknown-name string, and the address line
 * shows the entry's address. Both text views are looked up once in the constructor and given the
 * custom font.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.net.ping2.ServerEntry;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;

final class PocketRowBinder implements RowBinder {
	final TextView nameView, addressView;

	public PocketRowBinder(View rowView) {
		this.nameView = rowView.findViewById(ViewIds.text_name);
		this.addressView = rowView
				.findViewById(ViewIds.text_address);

		FontHelper.applyFont(new TextView[] { this.nameView, this.addressView });
	}

	@Override
	public void bind(Context context, ServerItem server, int position) {
		try {
			// The cast and the chained getters throw if the item is not a ServerEntry or any part
			// of the response is null; the catch then prints the error and leaves both views with
			// whatever they showed before.
			final ServerEntry entry = (ServerEntry) server;
		
			final String motd = entry.getResponse().getDescription().getText();
			final String hostname = entry.getHostName();
		
		if (motd != null && !motd.trim().isEmpty())
			this.nameView.setText(motd);
		else if (hostname != null && !hostname.trim().isEmpty())
			this.nameView.setText(hostname);
		else
			this.nameView.setText(StringResources.pocket_server_unknown_name);
		
			this.addressView.setText(entry.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
