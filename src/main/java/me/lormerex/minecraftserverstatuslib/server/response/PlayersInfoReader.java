/*
 * Builds a PlayersInfo from the "online" and "max" integers and the "sample" array of
 * PlayerSample, read through inherited helpers; it declares IOException, so array reading can fail
 * outward.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;

import java.io.IOException;

public final class PlayersInfoReader extends BaseJsonDeserializer<PlayersInfo> {

	public PlayersInfo readPlayersInfo(JsonNode json) throws IOException {
		PlayersInfo result = new PlayersInfo();
		result.online = getInt("online");
		result.max = getInt("max");
		result.sample = readArray("sample", PlayerSample.class);
		return result;
	}

	@Override
	public PlayersInfo deserializeNode(JsonNode node) throws IOException {
		return readPlayersInfo(node);
	}

}
