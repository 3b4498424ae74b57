/*
 * Writes a PlayerSample as an object with "id" then "name" string fields, the same names
 * PlayerSampleReader reads.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class PlayerSampleWriter extends BaseJsonSerializer<PlayerSample> {

	@Override
	protected void writeFields(PlayerSample value) {
		writeStringField("id", value.id);
		writeStringField("name", value.name);
	}

}
