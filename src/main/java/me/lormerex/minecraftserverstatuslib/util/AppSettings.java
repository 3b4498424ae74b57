/*
 * Reads and writes the app's boolean and string settings in the default SharedPreferences, each
 * under a fixed key with a default used when the key is absent. Every accessor that takes a
 * Context goes through getPreferences, which caches the preferences object in a static field on
 * first use. getServerListSite reads that cache without a Context, so it sees a stored value only
 * after some other accessor has run.
 */
package me.lormerex.minecraftserverstatuslib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppSettings {

    /**
     * Filled by the first getPreferences call and never cleared afterwards, so later calls share
     * one object.
     */
    private static SharedPreferences prefs;

    // preference setters ------------------------------------------------------
    private static void setBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk asynchronously, so a
        // following getter already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * PreferenceMigrator also calls this to carry an older key's value over to this one.
     */
    public static void setQueryEnabled(Context context, boolean value) {
        setBoolean(context, "enable_query", value);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static boolean isShowServerAddress(Context context) {
        return getBoolean(context, "server_address", true);
    }

    public static void setPocketEdition(Context context, boolean value) {
        setBoolean(context, "pocket_edition", value);
    }

    public static boolean isShowServerVersion(Context context) {
        return getBoolean(context, "server_version", true);
    }

    public static boolean isShowServerSpeed(Context context) {
        return getBoolean(context, "server_speed", true);
    }

    public static boolean isQueryEnabled(Context context) {
        return getBoolean(context, "enable_query", false);
    }

    public static boolean isPocketEdition(Context context) {
        return getBoolean(context, "pocket_edition", false);
    }

    public static boolean isNotificationsWifiOnly(Context context) {
        return getBoolean(context, "notifications_wifi_only", false);
    }

    public static boolean isNotificationsWakelock(Context context) {
        return getBoolean(context, "notifications_wakelock", false);
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * "host:port" the LAN scan sends its discovery ping to.
     */
    public static String getLanBroadcastAddress(Context context) {
        return getString(context, "lan_broadcast_address", "255.255.255.255:19132");
    }

    /**
     * Address of the server list site the search reads. The searches hold no Context, so this
     * reads the preferences cached by an earlier call, and the default before any.
     */
    public static String getServerListSite() {
        return prefs == null ? "http://minecraftservers.org"
                : prefs.getString("server_list_site", "http://minecraftservers.org");
    }

    private static SharedPreferences getPreferences(Context context) {
        // The Context is used only on the first call; later calls ignore it and return the cached
        // object.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs;
    }

}
