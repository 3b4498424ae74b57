/*
 * Moves two older preference keys to the names AppSettings reads: each old value that is present
 * is written under its new key through AppSettings and the old key is removed. Absent keys are
 * left alone, so running it again changes nothing.
 */
package me.lormerex.minecraftserverstatuslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceMigrator {

    public static void migrate(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            boolean present;

            present = prefs.contains("useQuery");
            if (present) {
                boolean useQuery = prefs.getBoolean("useQuery", false);
                AppSettings.setQueryEnabled(context, useQuery);
                editor.remove("useQuery");
            }

            present = prefs.contains("checkPE");
            if (present) {
                boolean checkPE = prefs.getBoolean("checkPE", false);
                AppSettings.setPocketEdition(context, checkPE);
                editor.remove("checkPE");
            }

            // Both removals are applied together after the moves; any exception is printed and not
            // rethrown.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
