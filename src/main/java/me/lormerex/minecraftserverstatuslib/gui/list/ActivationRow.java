/*
 * Shows the widget's activation setting as a list row and lets the user change it through a list
 * dialog. getView picks the description from two flags of the shared widget settings. onClick
 * writes the chosen method back to those settings and calls notifyDataSetChanged on the adapter,
 * so the row is rebuilt with the new text.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import me.lormerex.minecraftserverstatuslib.ArrayResources;
import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;

final class ActivationRow extends SettingRow {

    ActivationRow(SettingsAdapter adapter) {
        super(adapter);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View row = createRow(convertView, parent, LayoutIds.setting_text);
        boolean small = adapter.getWidgetSettings().isSmall();
        // Method 1 selects the head strings and any other value selects the body strings, while
        // the small flag picks the small or large variant; for example, method 0 on a small widget
        // shows widget_setting_activation_body_small.
        int description = adapter.getWidgetSettings().getActivationMethod() == 1
                ? (small ? StringResources.widget_setting_activation_head_small : StringResources.widget_setting_activation_head_large)
                : (small ? StringResources.widget_setting_activation_body_small : StringResources.widget_setting_activation_body_large);
        setTitleAndDescription(row, StringResources.widget_setting_activation, description);
        return row;
    }

    @Override
    public void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(StringResources.widget_setting_activation);
        // The item array follows the same small flag as the description, so the dialog offers the
        // choices that match the widget size.
        builder.setItems(adapter.getWidgetSettings().isSmall() ? ArrayResources.widget_activation_methods_small : ArrayResources.widget_activation_methods_large,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Get activation method: first item maps to 0, any other to 1
                        int method = (which == 0) ? 0 : 1;
                        // Set in settings and notify change
                        adapter.getWidgetSettings().setActivationMethod(method);
                        // Without this refresh the row would keep showing the description of the
                        // previous method.
                        adapter.notifyDataSetChanged();
                    }
                });
        builder.show();
    }

}
