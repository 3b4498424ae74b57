/*
 * Output sink the RCON session reports to: messages mostly arrive as resource ids, and clearOutput
 * and finishOutput are called around each update.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

public interface RconCallback {
    void showMessage(int msgResId);
    void showFormattedMessage(int msgResId, Object... formatArgs);
    void showPrefixedMessage(String reply, Object request);
    boolean isOutputEmpty();
    void showSuccess(int msgResId);
    void clearOutput();
    void showWarning(int msgResId);
    void finishOutput();
}
