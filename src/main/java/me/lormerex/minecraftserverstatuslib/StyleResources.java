/*
 * Holds the single int identifier of the dialog text appearance style.
 */
package me.lormerex.minecraftserverstatuslib;

/**
 * Identifiers of the style resources, pinned in res/values/public.xml.
 */
public final class StyleResources {

    public static final int DialogTextAppearance = 2131427328;
}
