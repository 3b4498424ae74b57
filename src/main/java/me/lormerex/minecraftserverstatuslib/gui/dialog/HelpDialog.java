/*
 * Shows the help text resource as a plain message dialog with the help menu title and one OK
 * button.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;

import me.lormerex.minecraftserverstatuslib.StringResources;

/** Displays information about the application. */
public final class HelpDialog extends MessageDialog {
    public static void open(Activity activity) {
        HelpDialog dialog = new HelpDialog();
        // The tag names this fragment in the activity's fragment manager.
        dialog.show(activity.getFragmentManager(), "HelpDialog");
    }

    @Override
    protected int getTitleId() {
        return StringResources.menu_main_help;
    }

    @Override
    protected int getMessageId() {
        return StringResources.help_text;
    }
}
