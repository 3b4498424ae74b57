/*
 * Called by LayoutedCheckBox after each of its layout passes.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

public interface OnLayoutListener {
	void onLayout(LayoutedCheckBox checkBox);
}
