/*
 * Rebuilds a PingHistory by reading its entries array as PingEntry objects through the base
 * class's readList and assigning the list straight to the field, so addEntry's trimming and
 * sorting are not applied on load.
 */
package me.lormerex.minecraftserverstatuslib.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class PingHistoryDeserializer extends BaseJsonDeserializer {

    public PingHistory readHistory(JsonNode node) throws IOException {
        PingHistory history = new PingHistory();
        history.entries = this.readList("entries", PingEntry.class);
        return history;
    }

    @Override
    public Object deserializeNode(JsonNode node) throws IOException {
        return readHistory(node);
    }

}
