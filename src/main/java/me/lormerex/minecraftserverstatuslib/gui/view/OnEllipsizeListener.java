/*
 * Receives the new state each time EllipsizingTextView's ellipsized state flips.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

public interface OnEllipsizeListener {
	void onEllipsizeChanged(boolean ellipsized);
}
