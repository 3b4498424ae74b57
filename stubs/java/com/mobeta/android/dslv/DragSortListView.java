/*
 * Stand-in for the drag-sort list library the server list was written against, written from its
 * callers (MainActivityLib, gui/list/ServerDragController, ServerListAdapter): a ListView whose
 * rows can be dragged by their handle. The controller decides from a touch whether a drag starts
 * and makes the floating row; on release the drop listener gets the from and to positions.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class DragSortListView extends ListView {
	private final Point floatPoint = new Point();
	private final Point touchPoint = new Point();
	private a floatViewManager;
	private k dropListener;
	private boolean dragEnabled;
	// set while a drag runs
	private View floatView;
	private View draggedRow;
	private int dragFrom;
	private int floatLeft;
	private int touchOffsetY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(a manager) {
		floatViewManager = manager;
	}

	public void setDropListener(k listener) {
		dropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	boolean isDragEnabled() {
		return dragEnabled;
	}

	boolean isDragging() {
		return floatView != null;
	}

	/**
	 * Starts dragging the row at position (headers left out) from the touch in ev. The row is
	 * hidden and its float view follows the finger until the touch ends.
	 */
	boolean startDrag(int position, MotionEvent ev) {
		if (!dragEnabled || floatView != null || floatViewManager == null)
			return false;
		final View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null)
			return false;
		final View view = floatViewManager.makeFloatView(position);
		if (view == null)
			return false;

		final ViewGroup.LayoutParams params = view.getLayoutParams();
		final int width = params != null && params.width > 0 ? params.width : row.getWidth();
		final int height = params != null && params.height > 0 ? params.height : row.getHeight();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);

		floatView = view;
		draggedRow = row;
		dragFrom = position;
		floatLeft = row.getLeft();
		touchOffsetY = (int) ev.getY() - row.getTop();
		row.setVisibility(View.INVISIBLE);

		// Ends any press or scroll the list had begun for this touch.
		final MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);

		moveFloatView(ev);
		return true;
	}

	private void moveFloatView(MotionEvent ev) {
		touchPoint.set((int) ev.getX(), (int) ev.getY());
		// The float view keeps to its row's column and follows the finger up and down.
		floatPoint.set(floatLeft, touchPoint.y - touchOffsetY);
		floatViewManager.a(floatView, floatPoint, touchPoint);
		invalidate();
	}

	/**
	 * Position (headers left out) of the row under y: the row whose lower edge, with its divider,
	 * comes first below y, or the last row.
	 */
	private int positionAt(int y) {
		final int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		int position = getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++)
			if (y < getChildAt(i).getBottom() + getDividerHeight()) {
				position = getFirstVisiblePosition() + i;
				break;
			}
		position -= getHeaderViewsCount();
		return Math.max(0, Math.min(position, count - 1));
	}

	/**
	 * Ends the drag. When dropped, the row goes where the middle of the float view is.
	 */
	private void stopDrag(boolean drop) {
		final int to = positionAt(floatPoint.y + floatView.getHeight() / 2);
		final View view = floatView;
		floatView = null;
		draggedRow.setVisibility(View.VISIBLE);
		draggedRow = null;
		floatViewManager.a(view);
		invalidate();
		if (drop && dropListener != null)
			dropListener.a_(dragFrom, to);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (floatView == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			moveFloatView(ev);
			break;
		case MotionEvent.ACTION_UP:
			moveFloatView(ev);
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatPoint.x, floatPoint.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
