/*
 * Base for rows of the widget settings list: subclasses build their own view and react to clicks.
 * The helpers here inflate or reuse the row view, apply the font to its title and description, and
 * fill both from string resources. Each row reaches the context, activity and settings through the
 * adapter it holds.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;

abstract class SettingRow {

    final SettingsAdapter adapter;

    SettingRow(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void onClick();

    public abstract View getView(View convertView, ViewGroup parent);

    View createRow(View convertView, ViewGroup parent, int layout) {
        View view = inflateOrReuse(convertView, parent, layout);
        // This runs on every getView, for reused views as well as fresh ones.
        FontHelper.applyFont(view, ViewIds.text_title, ViewIds.text_description);
        return view;
    }

    void setTitleAndDescription(View row, int title, int description) {
        TextView titleView = row.findViewById(ViewIds.text_title);
        TextView descriptionView = row.findViewById(ViewIds.text_description);
        titleView.setText(title);
        descriptionView.setText(description);
    }

    /**
     * A non-null convertView is returned unchanged, whatever layout it was inflated from.
     */
    View inflateOrReuse(View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = ((LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
        }
        return convertView;
    }

}
