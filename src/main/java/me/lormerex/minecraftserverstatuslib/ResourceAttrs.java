/*
 * Declares an empty final class with no fields or methods.
 */
package me.lormerex.minecraftserverstatuslib;

public final class ResourceAttrs {
}
