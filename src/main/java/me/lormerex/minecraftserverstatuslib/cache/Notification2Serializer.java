package me.lormerex.minecraftserverstatuslib.cache;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

/**
 * These keys are the ones Notification2Deserializer reads. notifyType is always written, so
 * reloaded entries never take the level-based fallback.
 */
public final class Notification2Serializer extends BaseJsonSerializer<Notification2> {

    @Override
    protected void writeFields(Notification2 value) {
        writeIntField("type", value.type);
        writeStringField("serverId", value.serverId);
        writeIntField("notifyType", value.notifyType);
        writeIntField("level", value.level);
        writeIntField("lastPlayerCount", value.lastPlayerCount);
    }

}
