/*
 * Builds a WidgetConfig from JSON by reading its five fields through the base deserializer's
 * getters. The getters take only a field name, so they read from state the base class holds and
 * not from the node argument.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class WidgetConfigReader extends BaseJsonDeserializer {

    @Override
    public Object deserializeNode(JsonNode node) {
        return parseConfig(node);
    }

    public WidgetConfig parseConfig(JsonNode node) {
        WidgetConfig widgetConfig = new WidgetConfig();

        // These names must match the ones WidgetConfigWriter writes, or a saved config comes back
        // with its fields unset.
        widgetConfig.serverId = getString("serverId");
        widgetConfig.small = getBoolean("small");
        widgetConfig.activationMethod = getInt("activationMethod");
        widgetConfig.backgroundColor = getInt("backgroundColor");
        widgetConfig.foregroundColor = getInt("foregroundColor");

        return widgetConfig;
    }
}
