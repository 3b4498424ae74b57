/*
 * Stand-in for the graph view library the stats screen was written against, written from its
 * caller (gui/view/StatsGraphView): a View that keeps series of points, works out the x range and
 * the viewport from them, draws the grid and the axis labels, and hands each series and the legend
 * to the subclass's draw hooks. Dragging scrolls the viewport and pinching zooms it.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class b extends View {
	private static final int VERTICAL_LABELS = 5;
	private static final int HORIZONTAL_LABELS = 4;
	private static final float BORDER = 20;

	/** Paint shared with the draw hooks. */
	protected final Paint a = new Paint();
	/** Style of this graph, the same object getGraphViewStyle returns. */
	protected final c b_3;

	private final String title;
	private final List<g> series = new ArrayList<g>();
	private final ScaleGestureDetector scaleDetector;
	private a_2 labelFormatter;
	private boolean scrollable;
	private boolean scalable;
	private boolean showLegend;
	private boolean manualMinY;
	private boolean manualMaxY;
	private double minYBound;
	private double maxYBound;
	// A viewport size of 0 shows the whole x range.
	private double viewportStart;
	private double viewportSize;
	private float graphWidth;
	private float lastTouchX = Float.NaN;

	public b(Context context, String title) {
		super(context);
		this.title = title;
		b_3 = new c(12 * context.getResources().getDisplayMetrics().scaledDensity);
		a.setAntiAlias(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor());
				return true;
			}
		});
	}

	/**
	 * Draws the legend. width is the right edge of the plot.
	 */
	protected abstract void a(Canvas canvas, float height, float width);

	/**
	 * Draws one series. values are the points in the viewport plus the nearest one on each side;
	 * x maps from minX..minX + diffX onto horstart..horstart + graphwidth, and y from
	 * minY..minY + diffY onto the plot, whose top is border and height graphheight.
	 */
	protected abstract void a(Canvas canvas, f[] values, float graphwidth, float graphheight,
			float border, double minX, double minY, double diffX, double diffY, float horstart, h style);

	/** Adds a series. */
	public void a(g s) {
		series.add(s);
		invalidate();
	}

	/** Removes all series. */
	public void d() {
		series.clear();
		invalidate();
	}

	/** Highest x of all series, or the viewport's right end unless ignoreViewport. */
	protected double a(boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize > 0)
			return viewportStart + viewportSize;
		return bound(true, true);
	}

	/** Lowest x of all series, or the viewport's left end unless ignoreViewport. */
	protected double b(boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize > 0)
			return viewportStart;
		return bound(true, false);
	}

	public double getMaxY() {
		return manualMaxY ? maxYBound : bound(false, true);
	}

	private double getMinY() {
		return manualMinY ? minYBound : bound(false, false);
	}

	/**
	 * Highest or lowest x or y over all points, 0 when there are none.
	 */
	private double bound(boolean x, boolean max) {
		boolean found = false;
		double result = 0;
		for (g s : series)
			for (f point : s.a) {
				double value = x ? point.a() : point.b();
				if (!found || (max ? value > result : value < result)) {
					result = value;
					found = true;
				}
			}
		return result;
	}

	/** Shows x from start to start + size. */
	public void a(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setManualYMinBound(double value) {
		minYBound = value;
		manualMinY = true;
	}

	public void setManualYMaxBound(double value) {
		maxYBound = value;
		manualMaxY = true;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setCustomLabelFormatter(a_2 formatter) {
		labelFormatter = formatter;
	}

	public c getGraphViewStyle() {
		return b_3;
	}

	/** Redraws after a style change. */
	public void c() {
		invalidate();
	}

	/** Redraws after the series or bounds changed, keeping the viewport within the x range. */
	public void e() {
		clampViewport();
		invalidate();
	}

	private void clampViewport() {
		if (viewportSize <= 0)
			return;
		double min = b(true);
		double max = a(true);
		if (viewportSize > max - min)
			viewportSize = max - min;
		if (viewportStart + viewportSize > max)
			viewportStart = max - viewportSize;
		if (viewportStart < min)
			viewportStart = min;
	}

	private void scroll(float dx) {
		if (viewportSize <= 0 || graphWidth <= 0)
			return;
		viewportStart -= dx * viewportSize / graphWidth;
		clampViewport();
		invalidate();
	}

	/**
	 * Zooms around the viewport's middle, down to a hundredth of the whole range.
	 */
	private void zoom(float factor) {
		double start = b(false);
		double size = a(false) - start;
		if (size <= 0 || factor <= 0)
			return;
		double center = start + size / 2;
		size = Math.max(size / factor, (a(true) - b(true)) / 100);
		viewportStart = center - size / 2;
		viewportSize = size;
		clampViewport();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable && !scalable)
			return super.onTouchEvent(event);
		if (scalable)
			scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The graph keeps the gesture, so a scrolling parent does not take it over.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scrollable && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				if (!Float.isNaN(lastTouchX))
					scroll(event.getX() - lastTouchX);
				lastTouchX = event.getX();
			}
			break;
		default:
			// A finger went down or up: the next move starts afresh.
			lastTouchX = Float.NaN;
		}
		return true;
	}

	private String formatLabel(double value, boolean isXValue) {
		return labelFormatter != null ? labelFormatter.a(value, isXValue) : String.valueOf(value);
	}

	/**
	 * The points within minX..maxX plus the nearest one on each side, so lines run out to the
	 * plot's edges. The points are sorted by x.
	 */
	private static f[] visibleValues(f[] values, double minX, double maxX) {
		int first = 0;
		while (first < values.length && values[first].a() < minX)
			first++;
		int last = values.length - 1;
		while (last >= 0 && values[last].a() > maxX)
			last--;
		first = Math.max(first - 1, 0);
		last = Math.min(last + 1, values.length - 1);
		return first > last ? new f[0] : Arrays.copyOfRange(values, first, last + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float textSize = b_3.j();
		a.setTextSize(textSize);
		a.setStrokeWidth(1);
		// room above the plot for text the hooks draw at its top edge
		float top = BORDER + textSize;
		if (title != null) {
			a.setColor(b_3.c());
			a.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, width / 2, textSize, a);
			top += textSize;
		}

		double minX = b(false);
		double diffX = a(false) - minX;
		double minY = getMinY();
		double diffY = getMaxY() - minY;
		// An empty series or a range of a single value would divide by zero.
		if (diffX <= 0)
			diffX = 1;
		if (diffY <= 0)
			diffY = 1;

		// y labels from top to bottom; the widest one sets where the plot starts
		String[] yLabels = new String[VERTICAL_LABELS];
		float labelWidth = 0;
		for (int i = 0; i < VERTICAL_LABELS; i++) {
			yLabels[i] = formatLabel(minY + diffY * (VERTICAL_LABELS - 1 - i) / (VERTICAL_LABELS - 1), false);
			labelWidth = Math.max(labelWidth, a.measureText(yLabels[i]));
		}
		float horstart = labelWidth + BORDER / 2;
		// room for the x labels under the plot
		float graphheight = height - top - BORDER - textSize;
		graphWidth = width - horstart - BORDER;
		if (graphheight <= 0 || graphWidth <= 0)
			return;

		for (int i = 0; i < VERTICAL_LABELS; i++) {
			float y = top + graphheight * i / (VERTICAL_LABELS - 1);
			a.setColor(b_3.gridColor);
			canvas.drawLine(horstart, y, horstart + graphWidth, y, a);
			a.setColor(b_3.c());
			a.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yLabels[i], horstart - BORDER / 4, y - (a.descent() + a.ascent()) / 2, a);
		}
		for (int i = 0; i < HORIZONTAL_LABELS; i++) {
			float x = horstart + graphWidth * i / (HORIZONTAL_LABELS - 1);
			a.setColor(b_3.gridColor);
			canvas.drawLine(x, top, x, top + graphheight, a);
			a.setColor(b_3.horizontalLabelsColor);
			// The outer labels line up with the plot's edges so they are not cut off.
			a.setTextAlign(i == 0 ? Paint.Align.LEFT : i == HORIZONTAL_LABELS - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(formatLabel(minX + diffX * i / (HORIZONTAL_LABELS - 1), true), x, top + graphheight + textSize, a);
		}

		// Lines to the points just outside the viewport are clipped to the plot's width.
		canvas.save();
		canvas.clipRect(horstart, 0, horstart + graphWidth + 2, height);
		for (g s : series)
			a(canvas, visibleValues(s.a, minX, minX + diffX), graphWidth, graphheight, top, minX, minY, diffX, diffY, horstart, s.b);
		canvas.restore();

		if (showLegend)
			a(canvas, graphheight, horstart + graphWidth);
	}
}
