/*
 * Writes both counts every time, but the sample only when it holds at least one player, so null
 * and empty samples both produce no "sample" field.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class PlayersInfoWriter extends BaseJsonSerializer<PlayersInfo> {

	@Override
	protected void writeFields(PlayersInfo value) {
		writeIntField("online", value.online);
		writeIntField("max", value.max);
		if (value.sample != null && value.sample.length > 0) {
			writeObjectField("sample", value.sample);
		}
	}

}
