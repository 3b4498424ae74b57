/*
 * Writes a ServerResponse as JSON: the error's ordinal only when there is an error, then version,
 * players, description and favicon; time and speed are not written.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class ServerResponseWriter extends BaseJsonSerializer<ServerResponse> {

	@Override
	protected void writeFields(ServerResponse value) {
		if (value.error != ErrorType.NONE) {
			writeIntField("error", value.error.ordinal());
		}
		writeObjectField("version", value.version);
		writeObjectField("players", value.players);
		writeObjectField("description", value.description);
		writeStringField("favicon", value.favicon);
	}

}
