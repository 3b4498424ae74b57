/*
 * Builds a Version from its "name" string and "protocol" integer through the inherited getters;
 * deserializeNode passes each node to readVersion.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class VersionReader extends BaseJsonDeserializer {

	public Version readVersion(JsonNode json) {
		Version result = new Version();
		result.name = getString("name");
		result.protocol = getInt("protocol");
		return result;
	}

	@Override
	public Object deserializeNode(JsonNode node) {
		return readVersion(node);
	}

}
