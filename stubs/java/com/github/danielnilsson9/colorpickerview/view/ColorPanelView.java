/*
 * Stand-in for the colour picker library the widget settings were written against: the colour
 * swatch, written from its callers (gui/list/ColorRow, TextColorRow): a View that draws its colour
 * inside a border, over a checkerboard so that see-through colours show as such.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
	private final Paint paint = new Paint();
	private final float density;
	private int color = Color.BLACK;
	private int borderColor = Color.GRAY;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 32 dp square unless the layout sets the size
		final int size = (int) (32 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final float border = Math.max(1, density);
		final float right = getWidth() - border;
		final float bottom = getHeight() - border;
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(border, border, right, bottom, paint);
		paint.setColor(Color.LTGRAY);
		final float square = 5 * density;
		for (int row = 0; border + row * square < bottom; row++)
			for (int col = row % 2; border + col * square < right; col += 2) {
				final float left = border + col * square;
				final float top = border + row * square;
				canvas.drawRect(left, top, Math.min(left + square, right), Math.min(top + square, bottom), paint);
			}
		paint.setColor(color);
		canvas.drawRect(border, border, right, bottom, paint);
	}
}
