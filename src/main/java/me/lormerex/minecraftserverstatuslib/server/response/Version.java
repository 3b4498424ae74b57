/*
 * Holds a server's version name and protocol number; only the name has a getter.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

/**
 * The version a server reports: its display name and protocol number.
 */
public final class Version {
	String name;
	int protocol;

	public Version() {
	}

	public Version(String name, int protocol) {
		this.name = name;
		this.protocol = protocol;
	}

	public String getName() {
		return name;
	}
}
