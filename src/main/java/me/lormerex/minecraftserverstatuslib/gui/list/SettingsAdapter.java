/*
 * Backs the widget settings list with a fixed set of three rows and holds the widget configuration
 * they read and change. Rows get the settings lazily through getWidgetSettings, which creates a
 * default config sized by the small flag. loadWidgetSettings replaces that config with a saved
 * widget's config or clears it, then refreshes every row. List clicks are forwarded by position to
 * the matching row.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;

public final class SettingsAdapter extends BaseAdapter {

    private final ArrayList<SettingRow> rows;
    final Context context;
    final Activity activity;
    final boolean small;
    private WidgetConfig widgetSettings = null;

    public SettingsAdapter(Activity activity, boolean small) {
        this.activity = activity;
        // The activity serves both as the context for inflating and string lookup and as the owner
        // of the fragment manager the color pickers are shown on.
        this.context = activity;
        this.small = small;
        rows = new ArrayList<>();
        // Add rows
        rows.add(new ColorRow(this));
        rows.add(new TextColorRow(this));
        rows.add(new ActivationRow(this));
    }

    public WidgetConfig getWidgetSettings() {
        // A null value means no config is loaded yet or it was cleared, so a default one is built
        // with the small flag.
        if (widgetSettings == null) {
            widgetSettings = new WidgetConfig();
            widgetSettings.setSmall(small);
        }
        return widgetSettings;
    }

    public void loadWidgetSettings(int widgetId) {
        // Load widget settings
        WidgetConfig config = WidgetConfig.load(context, widgetId);
        // Widget id 0 or no saved config clears the settings, so the next getWidgetSettings() call
        // starts from defaults. A saved config keeps its widget's size.
        widgetSettings = (config == null || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) ? null : new WidgetConfig(config);
        // Notify change
        notifyDataSetChanged();
    }

    public void onItemClick(int position) {
        rows.get(position).onClick();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the row list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingRow row = rows.get(position);
        return row != null ? row.getView(convertView, parent) : convertView;
    }

}
