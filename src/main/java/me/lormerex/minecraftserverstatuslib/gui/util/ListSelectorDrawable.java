/*
 * Draws a list item's pressed highlight as a filled rectangle in the focused-item colour, inset on
 * every side by the default margin. applyTo installs it as a list view's selector, shown only
 * while an item is pressed.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.ListView;

import me.lormerex.minecraftserverstatuslib.ColorResources;
import me.lormerex.minecraftserverstatuslib.DimenResources;

public class ListSelectorDrawable extends ShapeDrawable
{
	private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed };
	/**
	 * One rectangle shared by every instance, so draw calls must not overlap across threads.
	 */
	private static final Rect TEMP_BOUNDS = new Rect();
	
	private final int insetX;
	private final int insetY;
	
	public ListSelectorDrawable( Resources res )
	{
		super( new RectShape() );
		
		this.insetX = (int)res.getDimension( DimenResources.margin_default );
		this.insetY = insetX;
		
		this.getPaint().setColor( res.getColor( ColorResources.item_background_focused ) );
	}
	
	public void applyTo( ListView listView )
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState( PRESSED_STATE, this );
		listView.setSelector( drawable );
	}
	
	@Override
	public void draw( Canvas canvas )
	{
		// Bounds are shrunk just for drawing and then restored, so callers of getBounds still see
		// the full item area; e.g. a 0,0,100,50 item with a 10 inset draws 10,10,90,40.
		TEMP_BOUNDS.set( getBounds() );
		setBounds( TEMP_BOUNDS.left + insetX,
				TEMP_BOUNDS.top + insetY,
				TEMP_BOUNDS.right - insetX,
				TEMP_BOUNDS.bottom - insetY );
		super.draw( canvas );
		setBounds( TEMP_BOUNDS );
	}
}
