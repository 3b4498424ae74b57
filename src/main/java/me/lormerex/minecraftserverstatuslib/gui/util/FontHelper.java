/*
 * Applies one font loaded from the app assets to text views, given directly or by id within an
 * activity or view. The typeface is created on first use and kept in a static field, so every
 * later call reuses the same object.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public final class FontHelper
{
	private static Typeface typeface;
	
	private static Typeface loadTypeface( Context context )
	{
		if ( typeface == null )
			typeface = Typeface.createFromAsset( context.getAssets(), "fonts/minecraft.otf" );
		
		return typeface;
	}
	
	public static void applyFont( Activity activity, int textViewId )
	{
		View textView = activity.findViewById( textViewId );
		
		// Ids that find nothing or find a view that is not a text view are skipped.
		if ( textView != null && textView instanceof TextView )
			applyFont( (TextView)textView );
	}
	
	public static void applyFont( View view, int textViewId )
	{
		View textView = view.findViewById( textViewId );
		
		if ( textView != null && textView instanceof TextView )
			applyFont( (TextView)textView );
	}
	
	public static void applyFont( View view, int... textViewIds )
	{
		for ( int id: textViewIds )
			applyFont( view, id );
	}
	
	public static void applyFont( TextView textView )
	{
		if ( textView != null )
			textView.setTypeface( loadTypeface( textView.getContext() ) );
	}
	
	public static void applyFont( TextView... textViews )
	{
		// Null entries are skipped by the single-view overload.
		for ( TextView tv: textViews )
			applyFont( tv );
	}
}
