/*
 * Reads a MotdText from JSON: a bare string becomes the text directly; otherwise the "text" value
 * is taken through the inherited getString, with no component flattening.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class MotdTextReader extends BaseJsonDeserializer {
	
	public MotdText readMotdText(JsonNode json) {
		MotdText result = new MotdText();
		if (json.isTextual()) {
			result.text = json.asText();
		} else {
			result.text = getString("text");
		}
		return result;
	}

	@Override
	public Object deserializeNode(JsonNode node) {
		return readMotdText(node);
	}

}
