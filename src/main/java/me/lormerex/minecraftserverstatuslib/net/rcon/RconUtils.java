package me.lormerex.minecraftserverstatuslib.net.rcon;

import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;

public final class RconUtils {
    private static final String TAG = RconUtils.class.getSimpleName();

    private RconUtils() {}

    public static String normalizeCommand(String cmd) {
        cmd = cmd.trim();
        if (cmd.startsWith("/")) {
            cmd = cmd.substring(1);
        }
        return cmd.trim();
    }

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
                String line2;
                String line;
                String commandName;
                int i, i2;
                cmd = normalizeCommand(cmd);
                i2 = cmd.indexOf(' ');
                commandName = (i2 != -1? cmd.substring(0, i2) : cmd).trim().toLowerCase();
                StringBuilder formatted = new StringBuilder();
                if (commandName.equals("help")) {
                    // Header is enclosed in "---" markers; the rest is a list of commands separated by '/'
                    i = msg.indexOf("---");
                    i2 = msg.substring(i + "---".length()).indexOf("---");
                    int header_endIndex = i + "---".length() + i2 + "---".length();
                    String header = msg.substring(0, header_endIndex);
                    formatted.append(ChatColor.GREEN);
                    formatted.append(header);
                    formatted.append('\n');
                    formatted.append(ChatColor.WHITE);
                    line = msg.substring(header_endIndex + 1);
                    String[] lines = line.split("/");
                    for (i = 0; i < lines.length; i++) {
                        line2 = lines[i].trim();
                        formatted.append('/');
                        formatted.append(line2);
                        if (i < lines.length - 1) {
                            if (line2.endsWith("OR")) {
                                formatted.append(' ');
                                formatted.append('/');
                                formatted.append(lines[i + 1]);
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
