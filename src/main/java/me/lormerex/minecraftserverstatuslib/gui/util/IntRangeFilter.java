/*
 * Input filter that accepts an edit only when the resulting text parses as an integer within the
 * range between min and max.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.text.InputFilter;
import android.text.Spanned;

public final class IntRangeFilter implements InputFilter
{
	private final int max;
	private final int min;
	
	public IntRangeFilter( int min, int max )
	{
		this.min = min;
		this.max = max;
	}
	
	private static boolean isInRange( int from, int to, int value )
	{
		// Accepts bounds given in either order.
		return to > from ? value >= from && value <= to : value >= to && value <= from;
	}
	
	@Override
	public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend )
	{
		try
		{
			// Builds the text the edit would produce: cut dest's replaced span, then insert the
			// whole source at dstart. E.g. dest "12", dstart=dend=1, source "5" gives "152".
			String input = dest.toString().substring( 0, dstart ) + dest.toString().substring( dend, dest.toString().length() );
			input = input.substring( 0, dstart ) + source.toString() + input.substring( dstart, input.length() );
			int num = Integer.parseInt( input );
			
			if ( isInRange( min, max, num ) )
				return null;
		}
		catch ( NumberFormatException ex )
		{
		}
		
		// Returning an empty string drops the edit; text that is empty or non-numeric fails
		// parsing and ends here too.
		return "";
	}
}
