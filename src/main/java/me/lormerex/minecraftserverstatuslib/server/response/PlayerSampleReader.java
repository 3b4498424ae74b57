/*
 * Builds a PlayerSample by reading its "id" and "name" strings through the inherited getString;
 * deserializeNode passes each node to that method.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

public final class PlayerSampleReader extends BaseJsonDeserializer {

	public PlayerSample readPlayerSample(JsonNode json) {
		PlayerSample result = new PlayerSample();
		result.id = getString("id");
		result.name = getString("name");
		return result;
	}

	@Override
	public Object deserializeNode(JsonNode node) {
		return readPlayerSample(node);
	}

}
