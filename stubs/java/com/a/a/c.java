/*
 * Stand-in for the graph view library the stats screen was written against: the graph's style,
 * written from its caller (gui/view/StatsGraphView).
 */
package com.a.a;

import android.graphics.Color;

/**
 * Text size and label colours of a graph view.
 */
public class c {
	private float textSize;
	int horizontalLabelsColor = Color.LTGRAY;
	private int verticalLabelsColor = Color.LTGRAY;
	final int gridColor = Color.DKGRAY;

	c(float textSize) {
		this.textSize = textSize;
	}

	/** Sets the label text size in pixels. */
	public void a(float textSize) {
		this.textSize = textSize;
	}

	public float j() {
		return textSize;
	}

	/** Sets the colour of the labels under the graph (x values). */
	public void a(int color) {
		horizontalLabelsColor = color;
	}

	/** Sets the colour of the labels left of the graph (y values). */
	public void c(int color) {
		verticalLabelsColor = color;
	}

	public int c() {
		return verticalLabelsColor;
	}
}
