/*
 * Writes a Version as an object with "name" then "protocol", the same field names VersionReader
 * reads.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.util.BaseJsonSerializer;

public final class VersionWriter extends BaseJsonSerializer<Version> {

	@Override
	protected void writeFields(Version value) {
		writeStringField("name", value.name);
		writeIntField("protocol", value.protocol);
	}

}
