/*
 * Feeds a server's notification rules into a list, one row per rule. Each row is a single text
 * showing the rule's 1-based position and its description. The rules come from
 * server.getNotifications() when the adapter is built. A row is inflated only when no convertView
 * is offered, and is otherwise reused.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

final class NotificationListAdapter extends ArrayAdapter<NotificationRule> {

	public NotificationListAdapter(Context context, ServerInfo server) {
		super(context, LayoutIds.row_notification, server.getNotifications());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		
		if (convertView == null)
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.row_notification, parent, false);
		
		TextView text = convertView.findViewById(ViewIds.text);
		// Styling is applied on every bind, so recycled rows get it again as well.
		DialogViews.applyTextStyle(text);
		
		NotificationRule item = getItem(position);
		// position + 1 numbers the rows from 1, so the rule at position 0 is shown as 1.
		text.setText(context.getString(StringResources.notification_list_info, position + 1, item.getDescription(context)));

		return convertView;
	}

}
