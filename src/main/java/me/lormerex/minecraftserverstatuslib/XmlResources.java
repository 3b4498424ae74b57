/*
 * Holds the int identifiers of xml resources as constants that the compiler inlines into every
 * class reading them.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Identifiers of the xml resources.
 */
@SuppressWarnings("unused")
public final class XmlResources {

    public static final int preferences = 2131099648;

    public static final int widget_info = 2131099649;
    public static final int widget_small_info = 2131099650;

}
