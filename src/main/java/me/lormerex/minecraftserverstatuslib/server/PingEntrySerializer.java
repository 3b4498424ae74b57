/*
 * Writes a PingEntry as JSON with short keys: always t, then either e as the status ordinal for a
 * failure, or s and p for a success.
 */
package me.lormerex.minecraftserverstatuslib.server;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class PingEntrySerializer extends BaseJsonSerializer<PingEntry> {

    @Override
    protected void writeFields(PingEntry value) {
        writeLongField("t", value.time);
        if (value.status != ErrorType.NONE) {
            writeIntField("e", value.status.ordinal());
        } else {
            writeIntField("s", value.latency);
            writeIntField("p", value.players);
        }
    }

}
