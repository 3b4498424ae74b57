/*
 * Rebuilds a ServerAddress from the hostName, port and path JSON fields that
 * ServerAddressSerializer writes.
 */
package me.lormerex.minecraftserverstatuslib.server;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class ServerAddressDeserializer extends BaseJsonDeserializer {

  public ServerAddress readAddress(JsonNode node) {
    // Fills the package fields directly, so no parsing or SRV lookup happens; a missing path stays
    // as getString returns it.
    ServerAddress address = new ServerAddress();
    address.host = getString("hostName");
    address.port = getInt("port");
    address.path = getString("path");
    return address;
  }

  @Override public Object deserializeNode(JsonNode node) {
    return readAddress(node);
  }

}
