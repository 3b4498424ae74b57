/*
 * Holds int identifiers for the app's layouts as plain constants with no behavior. Layouts can
 * then be referenced by a fixed number.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Identifiers of the layout resources, pinned in res/values/public.xml.
 */
public final class LayoutIds {

    /**
     * Values rise by one per constant, from activity_main at 2130968576 to widget_small at
     * 2130968595, so every layout gets a distinct id.
     */
    public static final int activity_main = 2130968576;
    public static final int activity_map = 2130968577;
    public static final int activity_rcon = 2130968578;
    public static final int activity_search = 2130968579;
    public static final int activity_stats = 2130968580;
    public static final int activity_widget_configuration = 2130968581;
    public static final int dialog_add_notification = 2130968582;
    public static final int dialog_notifications = 2130968583;
    public static final int row_notification = 2130968584;
    public static final int row_search = 2130968585;
    public static final int row_search_load_more = 2130968586;
    public static final int row_section = 2130968587;
    public static final int row_server = 2130968588;
    public static final int row_server_maximized = 2130968589;
    public static final int row_server_pocket = 2130968590;
    public static final int row_server_simple = 2130968591;
    public static final int setting_color = 2130968592;
    public static final int setting_text = 2130968593;
    public static final int widget = 2130968594;
    public static final int widget_small = 2130968595;
}
