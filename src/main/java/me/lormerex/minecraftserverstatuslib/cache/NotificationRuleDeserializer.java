/*
 * Builds a NotificationRule from one JSON node by setting its package-private fields directly.
 * When the entry has no notifyType, the value is derived from level.
 */
package me.lormerex.minecraftserverstatuslib.cache;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

/**
 * Reads what NotificationRuleSerializer writes, so the field names of both must match.
 */
public final class NotificationRuleDeserializer extends BaseJsonDeserializer {

    /**
     * node is consulted only for whether notifyType is present.
     */
    public NotificationRule readNotification(JsonNode node) {
        NotificationRule notification = new NotificationRule();
        notification.type = getInt("type");
        notification.serverId = getString("serverId");
        notification.level = getInt("level");
        notification.lastPlayerCount = getInt("lastPlayerCount");
        if (!node.has("notifyType")) {
            // entries without a notify type: level 0 means the error type
            notification.notifyType = notification.level == 0
                    ? 2 :
                    0;
        } else {
            notification.notifyType = getInt("notifyType");
        }
        return notification;
    }

    @Override
    public Object deserializeNode(JsonNode root) {
        // Each root node yields exactly one rule.
        return readNotification(root);
    }

}
