/*
 * Rebuilds a ServerResponse from JSON. The "error" integer is mapped through ErrorType.fromCode.
 * Version, players and description are read as typed fields through the inherited readField, and
 * the favicon is read as a string. Time and speed are not read, so they keep the no-argument
 * constructor's zero values.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

import java.io.IOException;

public final class ServerResponseReader extends BaseJsonDeserializer<ServerResponse> {

	public ServerResponse readServerResponse(JsonNode json) throws IOException {
		ServerResponse result = new ServerResponse();
		result.error = ErrorType.fromCode(getInt("error"));
		result.version = readField("version", Version.class);
		result.players = readField("players", PlayersInfo.class);
		result.description = readField("description", MotdText.class);
		result.favicon = getString("favicon");
		return result;
	}

	@Override
	public ServerResponse deserializeNode(JsonNode node) throws IOException {
		return readServerResponse(node);
	}

}
