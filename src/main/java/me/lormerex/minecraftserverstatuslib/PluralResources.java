/*
 * Fixed int identifiers of the quantity strings. NotificationRule passes the two notification
 * messages to getQuantityString, and the player count it also passes selects the plural form.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Six consecutive values in name order, from 2131689472 to 2131689477. They lie between the
 * ViewIds and MenuResources ranges.
 */
public final class PluralResources {
    public static final int interval_day = 2131689472;
    public static final int interval_hour = 2131689473;
    public static final int interval_minute = 2131689474;
    public static final int notification_event_message = 2131689475;
    public static final int notification_ongoing_message = 2131689476;
    public static final int undo_removed = 2131689477;
}
