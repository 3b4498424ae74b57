/*
 * Stand-in for the drag-sort list library the server list was written against: the drag
 * controller, written from its callers (gui/list/ServerDragController, MainActivityLib). Set as
 * the list's touch listener, it starts a drag when a row's handle is touched, makes the floating
 * row and keeps it within the list while it moves.
 */
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public abstract class a implements View.OnTouchListener {
	private final DragSortListView listView;
	private final int touchSlop;
	private int handleId;
	private int dragInitMode;
	private int floatBackgroundColor;
	private boolean hasFloatBackground;
	private int pendingPosition = -1;
	private float downY;

	public a(DragSortListView listView) {
		this.listView = listView;
		touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/** Id of the view in each row that starts a drag; 0 makes the whole row the handle. */
	public void c(int handleId) {
		this.handleId = handleId;
	}

	/**
	 * When a drag starts: 0 as soon as the handle is touched, any other mode once the finger
	 * has moved on from the handle.
	 */
	public void a(int mode) {
		dragInitMode = mode;
	}

	/** Background colour put behind the floating row. */
	public void e(int color) {
		floatBackgroundColor = color;
		hasFloatBackground = true;
	}

	/** Makes the view that floats under the finger for the row at position, or null. */
	public abstract View d(int position);

	/** The float view made by d is no longer shown. */
	public abstract void a(View floatView);

	/**
	 * Called as the float view moves; floatPoint is where its top left corner goes and may be
	 * changed. Keeps the float view within the list.
	 */
	public void a(View floatView, Point floatPoint, Point touchPoint) {
		final int maxY = listView.getHeight() - floatView.getHeight();
		if (floatPoint.y > maxY)
			floatPoint.y = maxY;
		if (floatPoint.y < 0)
			floatPoint.y = 0;
	}

	/** Position of the row under the touch, or -1. */
	public int c(MotionEvent ev) {
		int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == AdapterView.INVALID_POSITION)
			return -1;
		position -= listView.getHeaderViewsCount();
		final int count = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		return position >= 0 && position < count ? position : -1;
	}

	/** Position of the row whose handle is under the touch, or -1 when no drag should start. */
	public int a(MotionEvent ev) {
		final int position = c(ev);
		if (position == -1)
			return -1;
		final View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		if (row == null)
			return -1;
		final View handle = handleId == 0 ? row : row.findViewById(handleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return -1;
		final Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		listView.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains((int) ev.getX(), (int) ev.getY()) ? position : -1;
	}

	/** Asks d for the float view of the row at position and gives it the background colour. */
	View makeFloatView(int position) {
		final View floatView = d(position);
		if (floatView != null && hasFloatBackground)
			floatView.setBackgroundColor(floatBackgroundColor);
		return floatView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!listView.isDragEnabled() || listView.isDragging())
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pendingPosition = a(ev);
			downY = ev.getY();
			if (pendingPosition != -1 && dragInitMode == 0)
				return startDrag(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pendingPosition != -1 && Math.abs(ev.getY() - downY) > touchSlop)
				return startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pendingPosition = -1;
			break;
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		final int position = pendingPosition;
		pendingPosition = -1;
		return listView.startDrag(position, ev);
	}
}
