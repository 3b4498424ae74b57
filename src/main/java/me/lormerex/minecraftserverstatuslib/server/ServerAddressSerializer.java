/*
 * Writes a ServerAddress as hostName and port, plus path only when set; the keys must match
 * ServerAddressDeserializer.
 */
package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class ServerAddressSerializer extends BaseJsonSerializer<ServerAddress> {

  @Override protected void writeFields(ServerAddress address) {
    writeStringField("hostName", address.host);
    writeIntField("port", address.port);
    if (address.path != null)
      writeStringField("path", address.path);
  }

}
