/*
 * Rebuilds a ServerInfo from the JSON object ServerSerializer writes, assigning package fields one
 * by one. Several keys differ from field names: displayName fills name, mapAddress fills
 * dynmapAddress, stats fills history, statsEnabled fills enabled and faviconUpdate fills
 * faviconTime. Nested addresses, the response and the stats are read as their own types through
 * readField.
 */
package me.lormerex.minecraftserverstatuslib.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;

import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class ServerDeserializer extends BaseJsonDeserializer<ServerInfo> {

  public ServerInfo readServer(JsonNode node) throws IOException {
    ServerInfo server = new ServerInfo();
    server.serverId = getString("id");
    server.name = getString("displayName");
    server.address = readField("address", ServerAddress.class);
    server.dynmapAddress = readField("mapAddress", ServerAddress.class);
    server.queryAddress = readField("queryAddress", ServerAddress.class);
    server.rconAddress = readField("rconAddress", ServerAddress.class);

    // Notifications stay null when the key is absent, which is how the serializer stores a server
    // without notifications. Each array element is read as a NotificationRule.
    if (node.has("notifications")) {
      server.notifications = new ArrayList<>();
      for (JsonNode notificationNode : node.get("notifications")) {
        server.notifications.add(readNode(notificationNode, NotificationRule.class));
      }
    }
    server.updateInterval = getInt("updateInterval");
    server.lastUpdate = getLong("lastUpdate");
    server.faviconTime = getLong("faviconUpdate");
    server.response = readField("response", ServerResponse.class);
    server.enabled = getBoolean("statsEnabled");
    server.history = readField("stats", PingHistory.class);
    server.uiMaximized = getBoolean("uiMaximized");
    return server;
  }

  @Override public ServerInfo deserializeNode(JsonNode node) throws IOException {
    return readServer(node);
  }

}
