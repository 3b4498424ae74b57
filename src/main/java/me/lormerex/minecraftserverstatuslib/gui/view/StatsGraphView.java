/*
 * Draws one server's ping history over a chosen time window. setDateOffset picks the window,
 * either one calendar day counted back from the day of the last ping or, with -1, up to seven
 * days. refreshSeries then collects the pings inside it, plus day markers in the seven-day view,
 * and updateBounds picks a rounded latency ceiling and the visible slice of the x range.
 * startTime, endTime and dateOffset are shared by these steps, and setDateOffset always runs them
 * in that order. One draw override paints a striped fill under runs of successful pings,
 * connecting lines, and vertical markers for failed pings and day starts; the other paints a
 * three-row legend at the right edge.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;

import com.a.a.a_2;
import com.a.a.g;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.lormerex.minecraftserverstatuslib.ColorResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.PingEntry;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

public final class StatsGraphView extends com.a.a.b {
	/**
	 * Latency ceilings in ms that updateBounds tries in order; past 4000 the ceiling grows by 1000
	 * per step.
	 */
	private static final int[] Y_STEPS = { 100, 150, 200, 300, 400, 500, 1000, 2000, 3000, 4000 };

	static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

	private final ServerInfo server;
	private final int seriesColor;
	private final int seriesColorDisabled;
	private final int backgroundColor;
	private final int backgroundColorDisabled;
	private final Paint linePaint;

	/**
	 * -1 selects the seven-day view; 0 or more counts that many days back from the day of the last
	 * ping.
	 */
	private int dateOffset;
	/**
	 * Inclusive window in epoch ms set by setDateOffset; both are 0 for an empty history.
	 */
	private long startTime;
	private long endTime;

	public StatsGraphView(Context context, ServerInfo server) {
		super(context, (String) null);
		this.server = server;
		Resources resources = getResources();
		seriesColor = resources.getColor(ColorResources.graph_series);
		seriesColorDisabled = resources.getColor(ColorResources.graph_series_disabled);
		backgroundColor = resources.getColor(ColorResources.graph_series_background);
		backgroundColorDisabled = resources.getColor(ColorResources.graph_series_background_disabled);
		linePaint = new Paint();
		linePaint.setStrokeWidth(4.0f);
		// 14 sp converted to pixels with the user's font scale.
		float pixel = 14 * context.getResources().getDisplayMetrics().scaledDensity;
		b_3.a(pixel);
		setScrollable(true);
		setScalable(true);
		setShowLegend(true);
		setManualYMinBound(0);
		setCustomLabelFormatter(new a_2() {
			@Override
			public String a(double value, boolean isXValue) {
				// The value is truncated, so a y value of 123.7 is labelled "123ms"; x values are
				// epoch ms shown as a short time.
				long millis = Double.valueOf(value).longValue();
				String label;
				if (isXValue) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(millis);
					label = TIME_FORMAT.format(calendar.getTime());
				} else
					label = Long.toString(millis) + "ms";
				return label;
			}
		});
		setDateOffset(0);
	}
	/**
	 * Maps a value to pixels within size: value 150, start 100, range 200 and size 400 give (150 -
	 * 100) / 200 * 400 = 100.
	 */
	private double scaleValue(double value, double viewportstart, double range, float size) {
		return ((value - viewportstart) / range) * size;
	}
	/**
	 * Shifts by graphLeft plus one pixel.
	 */
	private float toRelativeX(double value, float graphLeft) {
		return (float) value + (1 + graphLeft);
	}
	/**
	 * Flips the axis so larger values sit higher: y = graphTop + graphHeight - value.
	 */
	private float toRelativeY(double value, float graphTop, float graphHeight) {
		return (float) (graphTop - value) + graphHeight;
	}
	private static RectF makeRect(float left, float top, float width, float height) {
		return new RectF(left, top, left + width, top + height);
	}
	/**
	 * Both ends are inclusive, matching endTime being the last ms of a day.
	 */
	private boolean isInRange(PingEntry entry) {
		return entry.getTime() >= startTime && entry.getTime() <= endTime;
	}
	/**
	 * A single ZeroPoint, which the series draw skips and which never starts a filled run.
	 */
	private g emptySeries() {
		return new g(new com.a.a.f[] { new ZeroPoint() });
	}
	/**
	 * Rebuilds the series from the pings in the window, sorted by time; a null server or an empty
	 * history gives the ZeroPoint series.
	 */
	private void refreshSeries() {
		d();
		int size = server == null ? 0 : server.getHistory().getEntries().size();
		if (size == 0) {
			a(emptySeries());
			return;
		}
		List<PingEntry> entries = server.getHistory().getEntries();
		List<com.a.a.f> points = new ArrayList<com.a.a.f>();
		for (int i = 0; i < size; i++) {
			PingEntry entry = entries.get(i);
			if (isInRange(entry))
				points.add(new EntryPoint(entry));
		}
		if (dateOffset == -1) {
			// markers at the start of each shown day
			Calendar calendar = Calendar.getInstance();
			// The +1 ms moves a ping that sits on the last ms of a day into the next day before
			// clearTimeOfDay runs on it.
			calendar.setTimeInMillis(entries.get(size - 1).getTime() + 1);
			CommonUtils.clearTimeOfDay(calendar);
			// At most six markers, each one day earlier and strictly later than startTime; with
			// the last ping on a Tuesday afternoon, markers go at the starts of Tuesday back
			// through Thursday.
			for (int i = 0; i < 6; i++) {
				if (calendar.getTimeInMillis() > startTime)
					points.add(new TimePoint(calendar.getTimeInMillis()));
				else
					break;
				calendar.add(Calendar.DAY_OF_YEAR, -1);
			}
		}
		// TimePoints are appended after the pings, and both draw passes join neighbours in array
		// order, so the series must be ordered by a().
		Collections.sort(points, new Comparator<Object>() {
			@Override
			public int compare(Object obj1, Object obj2) {
				return Double.compare(((com.a.a.f) obj1).a(), ((com.a.a.f) obj2).a());
			}
		});
		// A day without pings gets the same single ZeroPoint as an empty history.
		if (points.isEmpty()) {
			a(emptySeries());
			return;
		}
		a(new g(points.toArray(new com.a.a.f[points.size()])));
	}
	/**
	 * Sets the y ceiling from the highest in-window latency and a visible x slice that ends at
	 * endTime, clamped into [axisMin, axisMax].
	 */
	private void updateBounds() {
		long max = 0;
		for (PingEntry entry : server.getHistory().getEntries())
			if (isInRange(entry) && entry.getLatency() > max)
				max = entry.getLatency();
		int maxBound = Y_STEPS[0];
		int idx = 1;
		// For a maximum of 250 the ceiling walks 100, 150, 200, 300; for 5500 it reaches 4000,
		// then 5000, then 6000; an empty window leaves 100.
		while (maxBound < max) {
			if (idx >= Y_STEPS.length) {
				maxBound += 1000;
				continue;
			}
			maxBound = Y_STEPS[idx++];
		}
		setManualYMaxBound(maxBound);
		final double axisMin = b(true);
		final double axisMax = a(true);
		// The visible slice is 24 h in the seven-day view and 8 h for a single day.
		final long range = dateOffset == -1 ? TimeUnit.HOURS.toMillis(24) : TimeUnit.HOURS.toMillis(8);
		// For a full day, 00:00 to 23:59:59.999, minX becomes 15:59:59.999 and viewWidth is 8 h.
		double minX = Math.max(startTime, endTime - range);
		double viewWidth = endTime - minX;
		// bounds check
		if (minX < axisMin)
			minX = axisMin;
		// diff is how far the slice ends past axisMax; the slice is shifted left if that stays
		// above axisMin, otherwise it spans the whole axis.
		double diff = (minX + viewWidth) - (axisMax);
		if (diff > 0) {
			// outof bounds
			if (minX - diff > axisMin)
				// move scroll point
				minX -= diff;
			else {
				// resize
				minX = axisMin;
				viewWidth = axisMax - axisMin;
			}
		}
		a(minX, viewWidth);
	}
	/**
	 * Draws the legend box at the right edge, 20 px from the top: rows for the series colour, red
	 * for errors and gray for no connection, matching the markers drawn with the series.
	 */
	@Override
	protected void a(Canvas canvas, float height, float width) {
		// 14 dp in pixels: at 320 dpi a row is 28 px high, and its middle is 14 px down.
		int legendRowHeight = (int) (14 * (getResources().getDisplayMetrics().densityDpi / 160f));
		int legendRowTextMiddle = legendRowHeight / 2;
		a.setTextSize(getGraphViewStyle().j());
		// (descent + ascent) / 2 is negative for text, so subtracting it drops the baseline enough
		// to center the glyphs on the row middle, measured at the legend's text size.
		float textBaselineOffset = legendRowTextMiddle - (a.descent() + a.ascent()) / 2;

		Context context = getContext();

		final String noConnection = context.getString(StringResources.stats_graph_no_connection);
		Rect rect = new Rect();
		a.getTextBounds(noConnection, 0, noConnection.length(), rect);
		int textWidth = rect.width(); 

		int isPadding = 4;
		int iconSize = 24;
		int divider = 20;
		int textPadding = 9;
		int legendRows = 3;
		int legendHeight = legendRowHeight * legendRows + 18;
		// The box is sized to the no-connection label plus 57 px of fixed gaps and icon space.
		int legendTotalWidth = textWidth + isPadding + iconSize + divider + textPadding;

		int padding = divider;

		float legendLeft = width - legendTotalWidth;
		float legendTop = padding;

		a.setARGB(180, 80, 80, 80);
		int radius = 6;
		canvas.drawRoundRect(makeRect(legendLeft, legendTop, legendTotalWidth, legendHeight + 1), radius, radius, a);

		a.setTextAlign(Paint.Align.LEFT);
		legendLeft += 12;
		legendTop += 10;
		float x = legendLeft;
		float y = legendTop;
		// first row
		a.setColor(getResources().getColor(ColorResources.graph_series));
		int indicatorSize = 20;
		// The 20 px square is centred in its row: with 28 px rows it starts 4 px below the row
		// top.
		canvas.drawRect(makeRect(x, y + (legendRowHeight - indicatorSize) / 2, indicatorSize, indicatorSize), a);
		x += divider;
		a.setColor(Color.WHITE);
		String text = context.getString(StringResources.stats_graph_speed);
		canvas.drawText(text, x + textPadding, y + textBaselineOffset, a);
		y += legendRowHeight;
		x = legendLeft;
		// second row
		a.setColor(Color.RED);
		canvas.drawCircle(x + indicatorSize / 2, y + legendRowTextMiddle, indicatorSize / 2, a);
		x += divider;
		a.setColor(Color.WHITE);
		text = context.getString(StringResources.stats_graph_error);
		canvas.drawText(text, x + textPadding, y + textBaselineOffset, a);
		y += legendRowHeight;
		x = legendLeft;
		// third row
		a.setColor(Color.GRAY);
		canvas.drawCircle(x + indicatorSize / 2, y + legendRowTextMiddle, indicatorSize / 2, a);
		x += divider;
		a.setColor(Color.WHITE);
		canvas.drawText(noConnection, x + textPadding, y + textBaselineOffset, a);
	}
	/**
	 * Draws the series in two passes over the sorted points; lastX and lastY carry the previous
	 * point's position within each pass.
	 */
	@Override
	protected void a(Canvas canvas, com.a.a.f[] coordinates, float width,
		float height, float graphTop, double minX, double minY, double diffX,
		double diffY, float graphLeft, com.a.a.h info) {
		boolean enabled = isEnabled();
		int actualSeriesColor = enabled ? seriesColor : seriesColorDisabled;
		linePaint.setColor(enabled ? backgroundColor : backgroundColorDisabled);
		float graphHeight = height;
		a.setTextSize(getGraphViewStyle().j());
		double lastX = 0;
		double lastY = 0;
		// Pixel y of the graph's bottom edge, where fills and markers start.
		float bottom = height + graphTop;
		boolean isLine = false;
		// fill the area below consecutive successful pings
		for (com.a.a.f point : coordinates) {
			if (point instanceof EntryPoint) {
				EntryPoint entry = (EntryPoint) point;

				double resultX = scaleValue(entry.a(), minX, diffX, width);
				double resultY = scaleValue(entry.b(), minY, diffY, graphHeight);

				float x = toRelativeX(resultX, graphLeft);
				float y = toRelativeY(resultY, graphTop, graphHeight) + 2;

				if (entry.getEntry().getStatus() == ErrorType.NONE) {
					if (!isLine)
						isLine = true;
					else {
						double step = 3;
						double stepsCount = ((x - lastX) / step) + 1;
						for (int line = 0; line < stepsCount; line++) {
							float pX = (float) (lastX + ((x - lastX) * line) / (stepsCount - 1));
							float pY = (float) (lastY + ((y - lastY) * line) / (stepsCount - 1));
							// Stripes within one pixel of the left edge are skipped; each stripe
							// top follows the straight line between the two pings and never goes
							// below bottom.
							if (pX - graphLeft > 1)
								canvas.drawLine(pX, bottom, pX, Math.min(bottom, Math.max(pY, Math.min(y, (float) lastY))), linePaint);
						}
					}
					lastX = x;
					lastY = y;
				} else
					isLine = false;
			} else
				isLine = false;
		}

		a.setStrokeWidth(4);
		a.setColor(actualSeriesColor);
		boolean enableLine = false;
		lastX = 0;
		// Every marker line reaches the height of getMaxY() scaled into the graph.
		float topY = toRelativeY(scaleValue(getMaxY(), minY, diffY, graphHeight), graphTop, graphHeight);
		lastY = 0;
		for (com.a.a.f point : coordinates) {
			if (point instanceof ZeroPoint)
				continue;

			double resultX = scaleValue(point.a(), minX, diffX, width);
			double resultY = scaleValue(point.b(), minY, diffY, graphHeight);

			// Day starts and failed pings become vertical markers; CLIENT_OFFLINE pings are gray,
			// other failures red, day starts white.
			if (point instanceof TimePoint || ((EntryPoint) point).getEntry().getStatus() != ErrorType.NONE) {
				float x = toRelativeX(resultX, graphLeft);

				boolean timeLine = false;
				if (point instanceof EntryPoint) {
					boolean offline = ((EntryPoint) point).getEntry().getStatus() == ErrorType.CLIENT_OFFLINE;
					a.setColor(offline ? Color.GRAY : Color.RED);
				} else {
					a.setColor(Color.WHITE);
					timeLine = true;
				}

				a.setStrokeWidth(2);
				canvas.drawLine(x, bottom, x, topY, a);
				// Day-start markers get an 8 px circle, ping markers a 12 px one.
				canvas.drawCircle(x, topY, timeLine ? 8 : 12, a);

				// A marker breaks the line, so the next successful ping starts a new segment
				// instead of joining across it.
				enableLine = false;

				if (timeLine) {
					a.setTextAlign(Paint.Align.CENTER);
					a.setColor(b_3.c());
					// The day's numeric date, without year, is centred on the marker near its top.
					canvas.drawText(DateUtils.formatDateTime(getContext(), ((TimePoint) point).getTimestamp(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR), x, a.descent() + topY + a.ascent() + 6, a);
				}
			} else {
				float x = toRelativeX(resultX, graphLeft);

				// Only a successful ping that directly follows another one is joined to it with a
				// line.
				if (!enableLine)
					enableLine = true;
				else {
					a.setColor(actualSeriesColor);
					float y = toRelativeY(resultY, graphTop, graphHeight);

					a.setStrokeWidth(4);

					canvas.drawLine(toRelativeX(lastX, graphLeft), toRelativeY(lastY, graphTop, graphHeight), x, y, a);
				}
			}

			// Stored as scaled values, unlike the first pass, and converted with toRelativeX and
			// toRelativeY when the next line is drawn.
			lastX = resultX;
			lastY = resultY;
		}
	}
	/**
	 * Recomputes the window, series and bounds for the current offset, for use after the history
	 * has changed.
	 */
	public void reapplyDateOffset() {
		setDateOffset(dateOffset);
	}
	/**
	 * The start of the window as a Date; the epoch start if the history is empty.
	 */
	public Date getDate() {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(startTime);
		return date.getTime();
	}
	public int getDateOffset() {
		return dateOffset;
	}
	public long getEndTime() {
		return endTime;
	}
	public long getStartTime() {
		return startTime;
	}
	/**
	 * With offset 2 and the last ping on a Friday, the window is Wednesday's start to its last ms,
	 * narrowed to the span between the first and last pings; a day before the first ping gives
	 * startTime after endTime, so no ping is in range.
	 */
	public void setDateOffset(int value) {
		dateOffset = value;
		List<PingEntry> pings = server.getHistory().getEntries();
		int pingCount = pings.size();
		if (pingCount > 0) {
			long firstTime = pings.get(0).getTime();
			long maxPossibleTime = pings.get(pingCount - 1).getTime();

			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(maxPossibleTime);
			CommonUtils.clearTimeOfDay(startDate);

			if (dateOffset == -1) {
				// Seven days before the start of the last ping's day, but never before the first
				// ping.
				startDate.add(Calendar.DAY_OF_YEAR, -7);

				startTime = Math.max(startDate.getTimeInMillis(), firstTime);
				endTime = maxPossibleTime;
			} else {
				if (dateOffset != 0)
					startDate.add(Calendar.DAY_OF_YEAR, -dateOffset);

				long requestedStartTime = startDate.getTimeInMillis();
				startDate.add(Calendar.DAY_OF_YEAR, 1);
				// One day later minus one ms is the last ms of the requested day, which suits the
				// inclusive isInRange.
				startDate.add(Calendar.MILLISECOND, -1);
				long requestedEndTime = startDate.getTimeInMillis();

				startTime = Math.max(requestedStartTime, firstTime);
				endTime = Math.min(requestedEndTime, maxPossibleTime);
			}
		} else
			startTime = endTime = 0;

		// refreshSeries runs before updateBounds, which then calls b(true) and a(true) with the
		// new series already in place.
		refreshSeries();
		updateBounds();
		e();
	}
	/**
	 * Picks the text or text_dark colour and passes it to b_3; the series draw also reads
	 * isEnabled to choose the normal or disabled colours.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int color = getResources().getColor(enabled ? ColorResources.text : ColorResources.text_dark);
		b_3.a(color);
		b_3.c(color);
		c();
	}
}
