/*
 * Text helpers for RCON: stripping a command down to what the server expects, and turning a reply
 * into display text, with a special layout for help output.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;

public final class RconUtils {
    private static final String TAG = RconUtils.class.getSimpleName();

    private RconUtils() {}

    /**
     * Trims, drops one leading slash, then trims again, so " / op x " becomes "op x".
     */
    public static String normalizeCommand(String cmd) {
        cmd = cmd.trim();
        if (cmd.startsWith("/")) {
            cmd = cmd.substring(1);
        }
        return cmd.trim();
    }

    /**
     * Returns an empty string for a null message. If the doubled replacement-character sequence
     * appears, each occurrence becomes the section sign and nothing else changes.
     */
    public static String formatMessage(String cmd, String msg) {
        String result = null;
        if (msg == null) {
            result = "";
        }
        else {
            if (msg.contains("\uFFFD\uFFFD")) {
                result = msg.replace("\uFFFD\uFFFD", "\u00A7");
            }
            else {
                String command;
                String commandList;
                String commandName;
                int i, end;
                cmd = normalizeCommand(cmd);
                end = cmd.indexOf(' ');
                // Only the first word of the command, lowercased, picks the layout, so "HELP 2"
                // counts as help.
                commandName = (end != -1? cmd.substring(0, end) : cmd).trim().toLowerCase();
                StringBuilder formatted = new StringBuilder();
                if (commandName.equals("help")) {
                    // Header is enclosed in "---" markers; the rest is a list of commands separated by '/'
                    i = msg.indexOf("---");
                    end = msg.substring(i + "---".length()).indexOf("---");
                    int header_endIndex = i + "---".length() + end + "---".length();
                    String header = msg.substring(0, header_endIndex);
                    formatted.append(ChatColor.GREEN);
                    formatted.append(header);
                    formatted.append('\n');
                    formatted.append(ChatColor.WHITE);
                    commandList = msg.substring(header_endIndex + 1);
                    String[] commands = commandList.split("/");
                    for (i = 0; i < commands.length; i++) {
                        command = commands[i].trim();
                        formatted.append('/');
                        formatted.append(command);
                        if (i < commands.length - 1) {
                            // An entry ending in OR is joined with the next one on the same line,
                            // so "x OR/y" prints as "/x OR /y".
                            if (command.endsWith("OR")) {
                                formatted.append(' ');
                                formatted.append('/');
                                formatted.append(commands[i + 1]);
                                ++i;
                            }
                            formatted.append('\n');
                        }
                    }
                }
                else {
                    formatted.append(msg);
                }
                result = formatted.toString();
            }
        }
        return result;
    }
}
