/*
 * Writes a PingHistory as a JSON object whose single entries field holds its entry list.
 */
package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class PingHistorySerializer extends BaseJsonSerializer<PingHistory> {

    @Override
    protected void writeFields(PingHistory value) {
        writeObjectField("entries", value.entries);
    }

}
