/*
 * Stand-in for the drag-sort list library the server list was written against: the wrapper a
 * list row can come in, written from its caller (gui/list/ServerListAdapter, which unwraps it).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layout holding one list row as its only child. DragSortListView here hands the adapter's rows
 * out unwrapped, so it makes none itself.
 */
public class b extends FrameLayout {
	public b(Context context) {
		super(context);
	}
}
