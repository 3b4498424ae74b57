/*
 * Keeps the app's server list as one lazily loaded static ArrayList shared by all callers. After
 * every change the whole list is written to user_servers.json. The first getServers call takes
 * over servers kept by ServerStore in shared preferences, saves them and clears the preferences;
 * when there are none, the file is read. Every mutator goes through getServers, so the list is
 * loaded before its first edit.
 */
package me.lormerex.minecraftserverstatuslib.server;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.lormerex.minecraftserverstatuslib.gui.util.BitmapCache;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class ServerList {

  private static final String TAG = ServerList.class.getSimpleName();

  /**
   * Null until the first getServers call; saveServers writes this field as it is, without loading
   * it.
   */
  private static ArrayList<ServerInfo> servers = null;

  public static ArrayList<ServerInfo> getServers(Context context) {
    if (servers == null) {
      try {
        // migration
        servers = ServerStore.loadServers(context);
        // An empty list from the preferences counts as none, so the file is read instead.
        if (servers != null && servers.size() == 0)
          servers = null;
        // Written before the old list is cleared, so the taken-over list survives a restart.
        if (servers != null)
          saveServers(context);
        // Cleared whether or not anything was taken over, so later process starts go straight to
        // the file.
        ServerStore.clearPreferences(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (servers == null)
        servers = readServersFromFile(context);
    }
    return servers;
  }

  public static ServerInfo findServer(Context context, String id) {
    if (id != null) {
      for (ServerInfo info : getServers(context)) {
        if (id.equals(info.getId()))
          return info;
      }
    }
    return null;
  }

  public static void moveServer(Context context, int fromPosition, int toPosition) {
    // Removes first, so toPosition indexes the shortened list: [A, B, C] moving 0 to 2 gives [B,
    // C, A]. Out-of-range positions throw IndexOutOfBoundsException.
    ServerInfo removed = getServers(context).remove(fromPosition);
    getServers(context).add(toPosition, removed);
    saveServers(context);
  }

  public static void addServers(Context context, HashMap<ServerInfo, Integer> newServers) {
    List<Map.Entry<ServerInfo, Integer>> entries = new LinkedList<>(newServers.entrySet());
    // Inserting in ascending target order lets each position refer to the final list: {X: 0, Y: 2}
    // into [A, B] gives [X, A, B], then [X, A, Y, B].
    Collections.sort(entries, new Comparator<Map.Entry<ServerInfo, Integer>>() {
      @Override
      public int compare(Map.Entry<ServerInfo, Integer> lhs, Map.Entry<ServerInfo, Integer> rhs) {
        return lhs.getValue().compareTo(rhs.getValue());
      }
    });
    for (Map.Entry<ServerInfo, Integer> entry : entries)
      getServers(context).add(entry.getValue(), entry.getKey());
    saveServers(context);
  }

  public static void insertServer(Context context, ServerInfo serverInfo, int position) {
    getServers(context).add(position, serverInfo);
    saveServers(context);
  }

  /**
   * Returns false without changes when an entry has an equal address (host, port and path) or, if
   * set, the same id. Otherwise the server is normalized, appended and saved.
   */
  public static boolean addServer(Context context, ServerInfo serverInfo) {
    if (serverInfo.getId() != null || serverInfo.getAddress() != null)
      for (ServerInfo info : getServers(context)) {
        if (serverInfo.getAddress().equals(info.getAddress()) ||
          (serverInfo.getId() != null && serverInfo.getId().equals(info.getId())))
          return false;
      }
    serverInfo.normalize();
    getServers(context).add(serverInfo);
    saveServers(context);
    return true;
  }

  public static void saveServers(Context context) {
    JsonUtils.writeToFile(context, "user_servers.json", servers);
  }

  public static void removeServer(Context context, ServerInfo serverInfo) {
    // Saved before the cache is cleared, so the file never lists a server whose cache is already
    // gone.
    getServers(context).remove(serverInfo);
    saveServers(context);
    serverInfo.clearCache(context);
  }

  /**
   * Parses with default port 25565, so "host" matches a stored "host:25565" but not "host:25566".
   * Parse or lookup errors count as not found.
   */
  public static boolean hasServer(Context context, String urlToCheck) {
    try {
      ServerAddress serverAddress = ServerAddress.parse(urlToCheck);
      for (ServerInfo info : getServers(context)) {
        if (info.getAddress().equals(serverAddress))
          return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public static String exportServers(Context context) {
    return JsonUtils.toJson(getServers(context));
  }

  /**
   * The extra carries the server id; without it, the broadcast stands for every server, as
   * sendUpdateBroadcastAll uses it.
   */
  public static void sendUpdateBroadcast(Context context, ServerInfo serverInfo) {
    Intent intent = new Intent();
    intent.setAction("me.lormerex.minecraftserverstatuslib.UPDATE_SERVER");
    if (serverInfo != null)
      intent.putExtra("server", serverInfo.getId());
    context.sendBroadcast(intent);
  }

  public static void removeAllServers(Context context) {
    // iterator.remove empties the list while looping without ConcurrentModificationException, and
    // the file is written once at the end.
    Iterator<ServerInfo> iterator = getServers(context).iterator();
    while (iterator.hasNext()) {
      ServerInfo info = iterator.next();
      iterator.remove();
      info.clearCache(context);
    }
    saveServers(context);
  }

  public static void sendUpdateBroadcastAll(Context context) {
    sendUpdateBroadcast(context, null);
  }

  /**
   * A missing file yields an empty list; a file that can't be read is moved to
   * "user_servers.json.bak" first, so the next save doesn't overwrite the user's servers. Favicons
   * of stored responses are loaded into BitmapCache, keyed by server id.
   */
  private static ArrayList<ServerInfo> readServersFromFile(Context context) {
    try {
      ServerInfo[] result = JsonUtils.readFromFile(context, "user_servers.json", ServerInfo[].class);
      if (result == null) {
        keepUnreadableFile(context);
        result = new ServerInfo[0];
      } else {
        ServerResponse response;
        for (ServerInfo info : result) {
          // Entries from the file get the same normalize call as servers added through addServer.
          info.normalize();
          response = info.getResponse();
          if (response != null && response.getFavicon() != null) {
            BitmapCache.getInstance().getDrawable(context.getResources(),
              info.getId(), response.getFavicon());
          }
        }
      }
      return new ArrayList<>(Arrays.asList(result));
    } catch (Exception e) {
      e.printStackTrace();
      keepUnreadableFile(context);
    }
    return new ArrayList<>();
  }

  private static void keepUnreadableFile(Context context) {
    // A missing file is not renamed, so this only moves a file that is there.
    context.getFileStreamPath("user_servers.json").renameTo(context.getFileStreamPath("user_servers.json.bak"));
  }

}
