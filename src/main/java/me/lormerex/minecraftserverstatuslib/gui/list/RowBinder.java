/*
 * Common contract that lets ServerRowHolder fill any non-divider row with one bind call, whatever
 * its layout.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;

import me.lormerex.minecraftserverstatuslib.server.ServerItem;

interface RowBinder {

	void bind(Context context, ServerItem server, int position);
}
