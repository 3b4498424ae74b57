/*
 * A point whose a() and b() both return zero, the sole point of an empty series.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

final class ZeroPoint implements com.a.a.f {
	@Override
	public double a() {
		return 0;
	}
	@Override
	public double b() {
		return 0;
	}
}
