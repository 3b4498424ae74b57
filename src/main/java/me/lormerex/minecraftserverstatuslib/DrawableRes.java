/*
 * Holds int identifiers for the app's drawables, one constant each, rising by one in name order.
 * NotificationRule passes the two notification icons from here to setSmallIcon.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Identifiers of the drawable resources, pinned in res/values/public.xml.
 */
public final class DrawableRes {

    public static final int animation_pinging = 2130837504;
    public static final int ic_notification_offline = 2130837505;
    public static final int ic_notification_online = 2130837506;
    public static final int ic_online_1 = 2130837507;
    public static final int ic_online_2 = 2130837508;
    public static final int ic_online_3 = 2130837509;
    public static final int ic_online_4 = 2130837510;
    public static final int ic_online_5 = 2130837511;
    public static final int ic_ping_error = 2130837512;
    public static final int ic_pinging_3 = 2130837513;
}
