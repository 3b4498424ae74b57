/*
 * Writes the five stored fields of a NotificationRule through BaseJsonSerializer's field writers.
 * The cached server is left out, so a reloaded rule looks its server up again by serverId.
 */
package me.lormerex.minecraftserverstatuslib.cache;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

/**
 * These keys are the ones NotificationRuleDeserializer reads. notifyType is always written, so
 * reloaded entries never take the level-based fallback.
 */
public final class NotificationRuleSerializer extends BaseJsonSerializer<NotificationRule> {

    @Override
    protected void writeFields(NotificationRule value) {
        writeIntField("type", value.type);
        writeStringField("serverId", value.serverId);
        writeIntField("notifyType", value.notifyType);
        writeIntField("level", value.level);
        writeIntField("lastPlayerCount", value.lastPlayerCount);
    }

}
