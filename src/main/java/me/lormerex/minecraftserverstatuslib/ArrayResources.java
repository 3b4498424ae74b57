/*
 * Holds fixed integer identifiers for named array resources as compile-time constants; the values
 * are consecutive.
 */
package me.lormerex.minecraftserverstatuslib;

public final class ArrayResources {

    public static final int notification_event_types = 2131492864;
    public static final int speed = 2131492865;
    public static final int speed_mobile = 2131492866;
    public static final int update_intervals = 2131492867;
    public static final int widget_activation_methods_large = 2131492868;
    public static final int widget_activation_methods_small = 2131492869;
}
