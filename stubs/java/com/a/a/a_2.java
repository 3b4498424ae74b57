/*
 * Stand-in for the graph view library the stats screen was written against: the axis label
 * formatter, written from its caller (gui/view/StatsGraphView).
 */
package com.a.a;

/**
 * Turns an axis value into its label. isXValue tells the horizontal axis from the vertical one.
 */
public interface a_2 {
	String a(double value, boolean isXValue);
}
