/*
 * A point at a fixed timestamp with value zero, drawn as a day-start marker labelled from
 * getTimestamp.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

final class TimePoint implements com.a.a.f {
	private final long timestamp;
	
	public TimePoint(long timestamp) {
		this.timestamp = timestamp;
	}
	@Override
	public double a() {
		return timestamp;
	}
	@Override
	public double b() {
		return 0;
	}
	public long getTimestamp() {
		return timestamp;
	}
}
