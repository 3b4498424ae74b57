/*
 * Stand-in for the graph view library the stats screen was written against: a series of points,
 * written from its caller (gui/view/StatsGraphView).
 */
package com.a.a;

/**
 * A series of points sorted by x, handed with its style to the view's draw hook.
 */
public class g {
	final f[] a;
	final h b = new h();

	public g(f[] values) {
		a = values;
	}
}
