/*
 * Gives each menu a fixed int identifier that callers can pass wherever a menu id is expected; the
 * class holds only constants.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Six consecutive values in name order, from main at 2131755008 to stats at 2131755013. All are
 * above every ViewIds and PluralResources value.
 */
public final class MenuResources {
    public static final int main = 2131755008;
    public static final int map = 2131755009;
    public static final int popup = 2131755010;
    public static final int rcon = 2131755011;
    public static final int search = 2131755012;
    public static final int stats = 2131755013;
}
