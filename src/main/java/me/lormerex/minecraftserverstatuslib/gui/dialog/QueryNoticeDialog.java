/*
 * Shows a confirm dialog with the system alert title and the query warning text; pressing OK asks
 * the hosting SettingsActivity to run checkEnableQuery. The host must be a SettingsActivity, or
 * the cast in onConfirm fails.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.os.Bundle;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.activity.SettingsActivity;

public final class QueryNoticeDialog extends ConfirmDialog {

	public static void display(Activity activity) {
		create().show(activity.getFragmentManager(), "QueryNoticeDialog");
	}
	
	public static QueryNoticeDialog create() {
		Bundle args = createArguments(android.R.string.dialog_alert_title, StringResources.pref_query_warning);
		
		QueryNoticeDialog dialog = new QueryNoticeDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void onConfirm() {
		((SettingsActivity)getActivity()).checkEnableQuery();
	}

}
