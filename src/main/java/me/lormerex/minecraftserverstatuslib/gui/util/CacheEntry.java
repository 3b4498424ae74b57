/*
 * Holds one encoded image and decodes it into a drawable on first request, reusing that drawable
 * afterwards; a failed decode clears the text, so this entry does not try again.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

public final class CacheEntry
{
	private String encodedImage;
	private BitmapDrawable drawable;
	
	CacheEntry( String encodedImage )
	{
		this.encodedImage = encodedImage;
	}
	
	public BitmapDrawable getDrawable( Resources res )
	{
		if ( drawable == null && encodedImage != null )
		{
			drawable = BitmapCache.decodeDrawable( res, encodedImage );
			
			if ( drawable == null )
				encodedImage = null;
		}
		
		return drawable;
	}
	
	public String getEncoded()
	{
		return encodedImage;
	}
}
