/*
 * Shows the licenses resource as HTML, recoloring its tags before HtmlDialog parses them.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.content.Context;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;

/** Displays open source licenses for tools/libraries used in the project. */
public final class LicensesDialog extends HtmlDialog {
    public static void open(Activity activity) {
        LicensesDialog dialog = new LicensesDialog();
        dialog.show(activity.getFragmentManager(), "LicensesDialog");
    }

    @Override
    protected int getTitleId() {
        return StringResources.pref_licenses;
    }

    @Override
    protected String getHtml(Context context) {
        // Each replace hits every occurrence, so "<b>X</b>" becomes the AQUA open markup +
        // "<b>X</b>" + the AQUA close markup, and each span pair becomes the GRAY open and close
        // markup.
        return context.getString(StringResources.licenses)
                // convert inline HTML tags into HTML parsed by Html.fromHtml
                .replace("<b>", ChatColor.AQUA.getHtmlOpen() + "<b>")
                .replace("</b>", "</b>" + ChatColor.AQUA.getHtmlClose())
                .replace("<span>", ChatColor.GRAY.getHtmlOpen())
                .replace("</span>", ChatColor.GRAY.getHtmlClose());
    }
}
