/*
 * Stand-in for the colour picker library the widget settings were written against: the listener
 * the picker dialog calls back, written from its caller (gui/activity/WidgetConfigureActivity,
 * which implements it). The activity that shows the dialog implements it.
 */
package com.github.danielnilsson9.colorpickerview.a;

public interface b {
	/** The dialog with this id was closed with a colour chosen. */
	void a(int dialogId, int color);

	/** The dialog with this id was closed without a colour chosen. */
	void a(int dialogId);
}
