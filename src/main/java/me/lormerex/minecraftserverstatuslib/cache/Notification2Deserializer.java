package me.lormerex.minecraftserverstatuslib.cache;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

/**
 * Reads what Notification2Serializer writes, so the field names of both must match.
 */
public final class Notification2Deserializer extends BaseJsonDeserializer {

    /**
     * node is consulted only for whether notifyType is present.
     */
    public Notification2 readNotification(JsonNode node) {
        Notification2 notification = new Notification2();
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
        return readNotification(root);
    }

}
