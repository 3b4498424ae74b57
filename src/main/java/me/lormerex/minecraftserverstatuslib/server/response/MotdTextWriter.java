/*
 * Writes a MotdText as an object with the single "text" field holding the already coded string.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class MotdTextWriter extends BaseJsonSerializer<MotdText> {

	@Override
	protected void writeFields(MotdText value) {
		writeStringField("text", value.text);
	}

}
