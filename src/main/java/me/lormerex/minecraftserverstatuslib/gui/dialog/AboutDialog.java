package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import me.lormerex.minecraftserverstatuslib.MainApplication;
import me.lormerex.minecraftserverstatuslib.StringResources;

/** Displays application name, version, etc. */
public final class AboutDialog extends HtmlDialog {
    public static void open(Activity activity) {
        AboutDialog dialog = new AboutDialog();
        // The tag passed to show names this fragment in the activity's fragment manager.
        dialog.show(activity.getFragmentManager(), "AboutDialog");
    }

    @Override
    protected int getTitleId() {
        return StringResources.pref_about;
    }

    @Override
    protected String getHtml(Context context) {
        Resources resources = context.getResources();
        return resources.getString(StringResources.about,
                MainApplication.getAppName(context),
                resources.getString(StringResources.app_version_format,
                        resources.getString(StringResources.app_version)),
                resources.getString(StringResources.copyright),
                resources.getString(StringResources.email_format,
                        resources.getString(StringResources.email)));
    }
}
