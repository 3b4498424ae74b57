/*
 * Holds one listed player's id and name; toString gives only the name, which may be null.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

public final class PlayerSample {
	String id, name;

	public PlayerSample() {
	}

	public PlayerSample(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
