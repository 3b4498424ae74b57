/*
 * Reads the older server list format from the "servers" entry of the "MainLibActivity" shared
 * preferences, for the one-time takeover in ServerList. Records are separated by "|" and fields by
 * "´". Index 0 is the id, 1 the address, 5 the map address and 7 the rcon port; no other field is
 * read. The SharedPreferences instance is cached statically on first use.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

class ServerStore {

  private static SharedPreferences preferences = null;

  private static int parseIntOr(String[] data, int index, int defaultValue) {
    String value = getOrNull(data, index);
    int result = defaultValue;
    if (value != null) {
      try {
        result = Integer.parseInt(value);
      } catch (Exception e) {
        // keep the default value
      }
    }
    return result;
  }

  private static String getOrNull(String[] data, int index) {
    // Out-of-range or negative indexes and a null array give null instead of throwing.
    return data != null && index < data.length && index >= 0 ? data[index] : null;
  }

  private static ServerInfo parseServer(String server) {
    ServerInfo result = null;
    try {
      String[] data = server.split("´");
      String uuid = getOrNull(data, 0);
      String address = getOrNull(data, 1);
      String mapAddress = getOrNull(data, 5);
      // A missing or non-numeric rcon field gives 25575.
      int rconPort = parseIntOr(data, 7, 25575);
      // A record without an address makes parse throw; the catch turns that into null, and
      // loadServers skips the record.
      result = new ServerInfo(uuid, ServerAddress.parse(address));
      if (mapAddress != null)
        result.setMapAddress(ServerAddress.parseWithPort(mapAddress, 8123));
      result.setRconPort(rconPort);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static void clearPreferences(Context context) {
    try {
      getPreferences(context).edit().clear().apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ArrayList<ServerInfo> loadServers(Context context) {
    ArrayList<ServerInfo> result = null;
    try {
      SharedPreferences prefs = getPreferences(context);
      // Null means the key is absent; an empty list means it was present with no records.
      // ServerList treats both as no servers.
      if (prefs.contains("servers")) {
        // The bar is escaped because split takes a regular expression, where a bare "|" means
        // alternation.
        String[] serversData = prefs.getString("servers", "").split("\\|");
        ServerInfo server;
        ArrayList<ServerInfo> servers = new ArrayList<>();
        for (String serverData : serversData) {
          // Empty pieces from leading, doubled or trailing separators are skipped.
          if (serverData.length() > 0) {
            server = parseServer(serverData);
            if (server != null) {
              servers.add(server);
              server.normalize();
            }
          }
        }
        result = servers;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private static SharedPreferences getPreferences(Context context) {
    if (preferences == null)
      preferences = context.getSharedPreferences("MainLibActivity", Context.MODE_PRIVATE);
    return preferences;
  }

}
