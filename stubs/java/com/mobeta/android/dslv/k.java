/*
 * Stand-in for the drag-sort list library the server list was written against: the drop
 * listener, written from its caller (gui/list/ServerListAdapter).
 */
package com.mobeta.android.dslv;

/**
 * Told where a dragged row was dropped.
 */
public interface k {
	/** The row at position from was dropped at position to (adapter positions, headers left out). */
	void a_(int from, int to);
}
