/*
 * Runs app-wide startup: migrates stored preferences, makes Java networking prefer IPv4, then
 * compares the stored version code with the installed one and runs cleanup when they differ. Each
 * step sits in its own try block so a failure in migration does not stop version tracking.
 */
package me.lormerex.minecraftserverstatuslib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import me.lormerex.minecraftserverstatuslib.util.PreferenceMigrator;

public class MainApplication extends Application {

    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Looks the name up by resource name; if getIdentifier finds nothing it returns 0, getString
     * then throws, and the caught exception leaves the empty string as the result.
     */
    public static String getAppName(Context context) {
        String name = "";
        try {
            name = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    private void onVersionChanged(int oldVersion, int newVersion) {  // Removes old config files etc.
        Log.i(TAG, "New version! " + newVersion + " (last was " + oldVersion + ")");
        // A first launch has formerVersion -1, so it also attempts the deletion; upgrading from 19
        // deletes the file, from 20 it does not.
        if (oldVersion < 20) {
            try {
                deleteFile("search_config.json");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {  // Migrate the preferences to the current structure
            PreferenceMigrator.migrate(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {  // Globally prefer IPv4 traffic
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
            int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
            int formerVersion = sPref.getInt("app_version", -1);  // -1 means no version has been stored
            // Any difference triggers the update, including a downgrade.
            if (formerVersion != currentVersion) {
                // The new version is stored before the cleanup, so a later launch with the same
                // version code skips it.
                sPref.edit().putInt("app_version", currentVersion).apply();  // Update the last version
                onVersionChanged(formerVersion, currentVersion);  // Perform further actions after updating.
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
