/*
 * Stand-in for the graph view library the stats screen was written against: the style that goes
 * with a series into the draw hook, written from its caller (gui/view/StatsGraphView).
 */
package com.a.a;

/**
 * Style of one series. The stats graph picks its own colours in its draw hook, so it holds
 * nothing here.
 */
public class h {
}
