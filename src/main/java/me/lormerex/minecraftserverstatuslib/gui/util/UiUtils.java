/*
 * Collects static helpers for activities and views: choosing a ping icon, locking phones to
 * portrait, showing short toasts, and showing or hiding the soft keyboard. getPingIcon picks
 * between two threshold arrays read once from resources and kept in static fields, using the
 * mobile set when wifi is not connected. isTablet feeds lockPortrait, so large and extra-large
 * screens keep their orientation.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import me.lormerex.minecraftserverstatuslib.ArrayResources;
import me.lormerex.minecraftserverstatuslib.DrawableRes;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

public final class UiUtils
{
	/**
	 * Index 0 is the error icon; indexes 1 to 5 follow the threshold array in order, so each
	 * threshold array may hold at most five values.
	 */
	private static final int[] pingIcons = new int[] { DrawableRes.ic_ping_error, DrawableRes.ic_online_5, DrawableRes.ic_online_4, DrawableRes.ic_online_3, DrawableRes.ic_online_2, DrawableRes.ic_online_1 };
	/**
	 * Read from resources on first use and kept for the life of the process.
	 */
	private static int[] speedLevels;
	private static int[] speedLevelsMobile;
	
	public static int getPingIcon( Context context, long ping )
	{
		// Mobile thresholds are used whenever wifi is not connected.
		return getPingIcon( context, ping, !CommonUtils.isWifiConnected( context ) );
	}
	
	private static int getPingIcon( Context context, long ping, boolean mobile )
	{
		// A negative ping gets the error icon at index 0.
		if ( ping >= 0 )
		{
			int[] speeds;
			
			if ( mobile )
			{
				if ( speedLevelsMobile == null )
					speedLevelsMobile = context.getResources().getIntArray( ArrayResources.speed_mobile );
				
				speeds = speedLevelsMobile;
			}
			else
			{
				if ( speedLevels == null )
					speedLevels = context.getResources().getIntArray( ArrayResources.speed );
				
				speeds = speedLevels;
			}
			
			// Returns the icon after the first threshold the ping is below; with thresholds {100,
			// 200}, a ping of 150 passes at i=1 and gives pingIcons[2].
			for ( int i = 0; i < speeds.length; i++ )
				if ( ping < speeds[i] )
					return pingIcons[i + 1];
			
			// A ping at or above every threshold gets the last icon.
			return pingIcons[pingIcons.length - 1];
		}
		else
			return pingIcons[0];
	}
	
	public static void lockPortrait( Activity activity )
	{
		if ( !isTablet( activity ) )
			activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	}
	
	public static void showToast( Context context, int resId )
	{
		// Failures while showing are printed, not thrown, so callers need no handling.
		try
		{
			Toast.makeText( context, resId, Toast.LENGTH_SHORT ).show();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public static void showToast( Context context, int resId, Object... args )
	{
		try
		{
			Toast.makeText( context, context.getString( resId, args ), Toast.LENGTH_SHORT ).show();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	public static void showKeyboard( EditText editText )
	{
		InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( editText, InputMethodManager.SHOW_FORCED );
	}
	
	public static boolean isTablet( Context context )
	{
		// Large and extra-large screen classes count as tablets.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static void hideKeyboard( EditText editText )
	{
		InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
	}
}
