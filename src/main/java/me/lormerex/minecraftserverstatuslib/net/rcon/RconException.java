/*
 * Checked error for RCON protocol violations, such as a reply whose request id doesn't match the
 * request.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

public final class RconException extends Exception {
    public RconException(String msg) {
        super(msg);
    }
}
