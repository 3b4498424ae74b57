package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

/**
 * Writes ServerInfo with the same keys ServerDeserializer reads. Renaming a key here breaks
 * loading of existing files.
 */
public final class ServerSerializer extends BaseJsonSerializer<ServerInfo> {

  @Override protected void writeFields(ServerInfo server) {
    writeStringField("id", server.id);
    writeStringField("displayName", server.displayName);
    writeObjectField("address", server.address);
    writeObjectField("mapAddress", server.mapAddress);
    writeObjectField("queryAddress", server.queryAddress);
    writeObjectField("rconAddress", server.rconAddress);
    // The key is omitted rather than written empty when there are no notifications.
    if (server.hasNotifications()) {
      writeObjectField("notifications", server.notifications);
    }
    writeIntField("updateInterval", server.updateInterval);
    writeLongField("lastUpdate", server.lastUpdate);
    writeLongField("faviconUpdate", server.faviconUpdate);
    writeObjectField("response", server.response);
    writeBooleanField("statsEnabled", server.statsEnabled);
    writeObjectField("stats", server.stats);
    writeBooleanField("uiMaximized", server.uiMaximized);
  }

}
