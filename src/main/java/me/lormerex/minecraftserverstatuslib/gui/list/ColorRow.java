/*
 * Shows the widget's background color as a list row with a color swatch, and on click opens a
 * picker seeded with the current color. Both steps read the background color from the adapter's
 * shared widget settings, and no code here writes the color back.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;

final class ColorRow extends SettingRow {

    ColorRow(SettingsAdapter adapter) {
        super(adapter);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View row = createRow(convertView, parent, LayoutIds.setting_color);
        // The swatch border is set to white on each bind, including for reused views.
        setTitleAndDescription(row, StringResources.widget_setting_color, StringResources.widget_setting_color_description);
        ((ColorPanelView) row.findViewById(ViewIds.color)).setBorderColor(Color.WHITE);
        ((ColorPanelView) row.findViewById(ViewIds.color)).setColor(adapter.getWidgetSettings().getBackgroundColor());
        return row;
    }

    /**
     * The call receives the localized title, null, the current background color and true, and what
     * it returns is shown on the activity's fragment manager under the tag ColorPickerDialog.
     */
    @Override
    public void onClick() {
        // Dialog id 0 identifies the background color picker
        com.github.danielnilsson9.colorpickerview.a.a.a(0,
                adapter.context.getString(StringResources.widget_setting_color), null,
                adapter.getWidgetSettings().getBackgroundColor(), true)
                .show(adapter.activity.getFragmentManager(), "ColorPickerDialog");
    }

}
