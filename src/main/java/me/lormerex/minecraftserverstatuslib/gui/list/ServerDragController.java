/*
 * Customises drag-sort reordering for the server list. Drags start from the row's handle on
 * touch-down, and only for rows above the section divider when one exists. While dragging, the
 * floating row is a bitmap snapshot of the touched row, shown in a reused ImageView. It is clamped
 * so saved servers cannot be pulled below the divider. When the float view is destroyed, the
 * bitmap is recycled and the cached height is reset.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import me.lormerex.minecraftserverstatuslib.ColorResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;

public final class ServerDragController extends DragSortController {
	private final DragSortListView listView;
	private final ServerListAdapter adapter;

	private final Context context;
	private Bitmap dragBitmap;
	private ImageView dragImage;
	private int draggedPosition;
	private int itemHeight = -1;

	public ServerDragController(DragSortListView listView,
			ServerListAdapter adapter) {
		super(listView);
		this.listView = listView;
		this.adapter = adapter;
		this.context = this.listView.getContext();

		setDragHandleId(ViewIds.layout_handle);
		setDragInitMode(ON_DOWN);
		setBackgroundColor(context.getResources().getColor(ColorResources.list_selector));
	}

	@Override
	public int startDragPosition(MotionEvent ev) {
		// Returns -1 to refuse a drag that starts on the divider or any row after it. The
		// library's default start logic is used only when there is no divider or the touched
		// position lies before it.
		return adapter.getSectionPosition() == -1
				|| super.dragHandleHitPosition(ev) < adapter.getSectionPosition() ? super
				.startDragPosition(ev) : -1;
	}

	@Override
	public void onDestroyFloatView(View dragView) {
		// Clear the View and release the drag bitmap

		final ImageView img = (ImageView) dragView;
		img.setImageDrawable(null);

		// Reset so the next drag reads the height of its own float view again.
		itemHeight = -1;

		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
		final int first = listView.getFirstVisiblePosition();
		final int divHeight = listView.getDividerHeight();

		if (itemHeight == -1)
			itemHeight = floatView.getHeight();

		// Without a section, the library's default drag handling applies; with one, only the clamp
		// below runs.
		if (adapter.getSectionPosition() != -1) {
			final View v = listView.getChildAt(adapter.getSectionPosition()
					- first);

			// Keep saved servers above the LAN section while it is visible
			if (v != null && draggedPosition < adapter.getSectionPosition()) {
				// Keeps the float's bottom edge one divider above the section row: with the
				// section row's top at 400, a divider height of 2 and a float 100 tall, y is
				// capped at 298.
				final int limit = v.getTop() - divHeight - floatView.getHeight();
				if (floatPoint.y > limit)
					floatPoint.y = limit;
			}

		} else
			super.onDragFloatView(floatView, floatPoint, touchPoint);
	}

	@Override
	public View onCreateFloatView(int position) {
		draggedPosition = position;

		// getChildAt counts only on-screen children, so header views are added and the first
		// visible position subtracted; a row scrolled off screen gives null and no float view.
		final View v = listView.getChildAt(position
				+ listView.getHeaderViewsCount()
				- listView.getFirstVisiblePosition());

		if (v == null)
			return null;

		v.setPressed(false);

		// Create a bitmap of the list item using the cache
		v.setDrawingCacheEnabled(true);
		// Create a copy of the cache as a bitmap
		dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
		// The cache is copied before caching is turned off, since disabling it discards the cached
		// bitmap.
		v.setDrawingCacheEnabled(false);

		if (dragImage == null)
			dragImage = new ImageView(context);

		dragImage.setPadding(0, 0, 0, 0);
		dragImage.setImageBitmap(dragBitmap);

		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				v.getWidth(), v.getHeight());

		dragImage.setLayoutParams(params);

		return dragImage;
	}
}
