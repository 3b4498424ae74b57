/*
 * Writes each stored ServerInfo field as a JSON object under the keys ServerDeserializer reads.
 * The four addresses, the response and the stats become nested objects. Notifications are written
 * only when hasNotifications is true.
 */
package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class ServerSerializer extends BaseJsonSerializer<ServerInfo> {

  @Override protected void writeFields(ServerInfo server) {
    // Renaming any key here without the same change in ServerDeserializer leaves that field unread
    // from existing user_servers.json files.
    writeStringField("id", server.serverId);
    writeStringField("displayName", server.name);
    writeObjectField("address", server.address);
    writeObjectField("mapAddress", server.dynmapAddress);
    writeObjectField("queryAddress", server.queryAddress);
    writeObjectField("rconAddress", server.rconAddress);
    if (server.hasNotifications()) {
      writeObjectField("notifications", server.notifications);
    }
    writeIntField("updateInterval", server.updateInterval);
    writeLongField("lastUpdate", server.lastUpdate);
    writeLongField("faviconUpdate", server.faviconTime);
    writeObjectField("response", server.response);
    writeBooleanField("statsEnabled", server.enabled);
    writeObjectField("stats", server.history);
    writeBooleanField("uiMaximized", server.uiMaximized);
  }

}
