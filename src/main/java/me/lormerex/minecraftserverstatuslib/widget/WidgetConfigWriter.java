/*
 * Writes the five WidgetConfig fields to JSON under the same names WidgetConfigReader reads back.
 */
package me.lormerex.minecraftserverstatuslib.widget;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class WidgetConfigWriter extends BaseJsonSerializer<WidgetConfig> {

    @Override
    protected void writeFields(WidgetConfig widgetConfig) {
        // Field order does not matter to the reader, which looks each field up by name.
        writeStringField("serverId", widgetConfig.serverId);
        writeBooleanField("small", widgetConfig.small);
        writeIntField("activationMethod", widgetConfig.activationMethod);
        writeIntField("backgroundColor", widgetConfig.backgroundColor);
        writeIntField("foregroundColor", widgetConfig.foregroundColor);
    }
}
