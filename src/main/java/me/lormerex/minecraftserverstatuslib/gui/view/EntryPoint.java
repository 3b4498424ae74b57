/*
 * Wraps a PingEntry: a() yields its time, b() its latency, and getEntry exposes the ping's status.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

import me.lormerex.minecraftserverstatuslib.server.PingEntry;

final class EntryPoint implements com.a.a.f {
	private final PingEntry entry;

	public EntryPoint(PingEntry entry) {
		this.entry = entry;
	}
	@Override
	public double a() {
		return entry.getTime();
	}
	@Override
	public double b() {
		return entry.getLatency();
	}
	public PingEntry getEntry() {
		return entry;
	}
}
