package me.lormerex.minecraftserverstatuslib.gui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

/**
 * Process-wide cache of decoded images keyed by the id of the server they belong to.
 */
public final class BitmapCache
{
	private static BitmapCache instance;
	private final LruCache<String, CacheEntry> cache;
	
	private BitmapCache()
	{
		// The LruCache uses its default size of one per entry, so at most 24 images are held
		// before the least recently used is evicted.
		cache = new LruCache<String, CacheEntry>( 24 );
	}
	
	public static BitmapCache getInstance()
	{
		if ( instance == null )
			instance = new BitmapCache();
		
		return instance;
	}
	
	/**
	 * Returns null when the text gives no bytes or no image, or decoding throws; callers treat null
	 * as having no image.
	 */
	static BitmapDrawable decodeDrawable( Resources res, String encodedImage )
	{
		BitmapDrawable drawable = null;
		
		try
		{
			byte[] buffer = JsonUtils.toBytes( encodedImage );
			
			if ( buffer != null )
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray( buffer, 0, buffer.length );
				// Bytes that are no image decode to null, which gives no drawable.
				if ( bitmap == null )
					return null;
				drawable = new BitmapDrawable( res, bitmap );
				drawable.setAntiAlias( true );
				drawable.setFilterBitmap( true );
				drawable.setDither( true );
			}
		}
		catch ( Exception ex )
		{
		}
		
		return drawable;
	}
	
	/**
	 * A changed encoded image for the same key replaces the entry, so the new image is decoded
	 * instead of the stale one being reused.
	 */
	public BitmapDrawable getDrawable( Resources res, String key, String encodedImage )
	{
		CacheEntry entry = cache.get( key );
		
		if ( entry == null )
		{
			entry = new CacheEntry( encodedImage );
			cache.put( key, entry );
		}
		else if ( !encodedImage.equals( entry.getEncoded() ) )
		{
			cache.remove( key );
			entry = new CacheEntry( encodedImage );
			cache.put( key, entry );
		}
		
		return entry.getDrawable( res );
	}
	
	public CacheEntry getEntry( String key )
	{
		return cache.get( key );
	}
}
