/*
 * Per-widget settings, kept as a JSON string in a private preferences file under "appwidget_<id>",
 * with a static SparseArray cache keyed by widget id. load checks the cache first, then
 * preferences, and caches what it reads. save and delete write to both preferences and the cache.
 * BaseWidget.findWidgetId reads the same file directly. The fields are package-private so that the
 * reader and writer in this package can reach them.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseArray;

import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class WidgetConfig {
    /**
     * Created lazily and kept for the process's lifetime. load returns the cached instance itself,
     * so changing a loaded config changes the cached one before any save; the copy constructor
     * makes an independent one.
     */
    private static SparseArray<WidgetConfig> cache;

    String serverId;
    boolean small;
    /**
     * 0 selects each widget's default click layout; any other value swaps the roles.
     */
    int activationMethod = 0;
    /**
     * ARGB with alpha 0x78: a semi-transparent dark gray.
     */
    int backgroundColor = 0x78222222;
    int foregroundColor = Color.WHITE;

    public WidgetConfig() {
    }

    public WidgetConfig(WidgetConfig original) {
        this.serverId = original.serverId;
        this.small = original.small;
        this.activationMethod = original.activationMethod;
        this.backgroundColor = original.backgroundColor;
        this.foregroundColor = original.foregroundColor;
    }

    public static WidgetConfig load(Context context, int appWidgetId) {
        WidgetConfig config = getCache().get(appWidgetId);

        if (config == null) {
            try {
                String json = context
                        .getSharedPreferences("me.lormerex.minecraftserverstatuslib.widget.ServerWidget", Context.MODE_PRIVATE)
                        .getString("appwidget_" + appWidgetId, null);

                // A missing key gives null and nothing is cached, so the next load reads
                // preferences again.
                if (json != null) {
                    config = JsonUtils.fromJson(json, WidgetConfig.class);
                    getCache().put(appWidgetId, config);
                }
            } catch (Exception e) {
                // Any read or parse failure is reported as no config, which BaseWidget treats the
                // same as a widget never configured.
                config = null;
                e.printStackTrace();
            }
        }

        return config;
    }

    public static void save(Context context, int appWidgetId, WidgetConfig config) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("me.lormerex.minecraftserverstatuslib.widget.ServerWidget", Context.MODE_PRIVATE).edit();
            editor.putString("appwidget_" + appWidgetId, JsonUtils.toJson(config));
            // apply() writes to disk in the background; the cache is updated right away, so a load
            // right after this sees the new config.
            editor.apply();
            getCache().put(appWidgetId, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(Context context, int appWidgetId) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("me.lormerex.minecraftserverstatuslib.widget.ServerWidget", Context.MODE_PRIVATE).edit();
            editor.remove("appwidget_" + appWidgetId);
            editor.apply();
            // Removing the entry from the cache too stops a later load from returning the deleted
            // config.
            getCache().remove(appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SparseArray<WidgetConfig> getCache() {
        if (cache == null) {
            cache = new SparseArray<>();
        }
        return cache;
    }


    public String getServerId() {
        return serverId;
    }

    public void setActivationMethod(int activationMethod) {
        this.activationMethod = activationMethod;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isSmall() {
        return small;
    }

    public int getActivationMethod() {
        return activationMethod;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }
}
