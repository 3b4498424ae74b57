/*
 * Rebuilds a PingEntry from the JSON keys t, e, s and p through the base class's typed getters,
 * turning the numeric e code into an ErrorType with fromCode.
 */
package me.lormerex.minecraftserverstatuslib.server;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class PingEntryDeserializer extends BaseJsonDeserializer {

    public PingEntry readEntry(JsonNode node) {
        PingEntry entry = new PingEntry();
        entry.time = getLong("t");
        entry.status = ErrorType.fromCode(getInt("e"));
        entry.latency = getInt("s");
        entry.players = getInt("p");
        return entry;
    }

    @Override
    public Object deserializeNode(JsonNode node) {
        return readEntry(node);
    }

}
