/*
 * Stand-in for the graph view library the stats screen was written against: one point of a
 * series, written from its callers (gui/view/EntryPoint, TimePoint and ZeroPoint).
 */
package com.a.a;

/**
 * A point of a series, with a() as its x value and b() as its y value.
 */
public interface f {
	double a();

	double b();
}
