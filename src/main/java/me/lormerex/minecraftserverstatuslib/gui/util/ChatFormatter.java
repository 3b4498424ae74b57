/*
 * Converts text carrying section-sign formatting codes for display: stripColors drops the codes,
 * toHtml turns them into nested HTML tags, and toSpanned passes that HTML to the platform parser.
 * Both scans accept the same two marker characters and replace characters from 0xea60 upward with
 * '?'. formatStatus prefixes an error text with the red code.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.lormerex.minecraftserverstatuslib.server.ErrorType;

public final class ChatFormatter
{
	public static String formatStatus( Context context, ErrorType errorType )
	{
		return formatStatus( context, errorType, false );
	}
	
	public static String formatStatus( Context context, ErrorType errorType, boolean shortText )
	{
		// Concatenation calls ChatColor.toString, so the text starts with the red code, which
		// toHtml later renders as a red font tag.
		return ChatColor.RED + errorType.getText( context, shortText );
	}
	
	public static String stripColors( String input )
	{
		if ( input == null || input.length() == 0 )
			return "";
		
		StringBuilder builder = new StringBuilder();
		
		for ( int i = 0; i < input.length(); i++ )
		{
			char c = input.charAt( i );
			ChatColor color = null;
			
			// Either of these two characters starts a formatting code.
			// An unknown code character is kept, with its marker.
			if ( c == '\u00a7' || c == '\uffa7' )
				if ( i < input.length() - 1 && ( color = ChatColor.fromChar( input.charAt( i + 1 ) ) ) != null )
					i++;
			
			if ( color == null )
			{
				// characters from 60000 upward are shown as '?'
				if ( c >= 0xea60 )
					c = '?';
				
				builder.append( c );
			}
		}
		
		return builder.toString();
	}
	
	public static String toHtml( String input )
	{
		if ( input == null || input.length() == 0 )
			return "";
		
		// Escaping runs before the scan so markup in the input stays literal; the marker
		// characters are not escaped, so codes still match.
		String htmlSafe = TextUtils.htmlEncode( input );
		
		StringBuilder builder = new StringBuilder();
		// Stack of open formatting constants in the order their tags were written; closing walks
		// it from the end so tags nest.
		List<ChatColor> colors = new ArrayList<ChatColor>();
		
		for ( int i = 0; i < htmlSafe.length(); i++ )
		{
			char c = htmlSafe.charAt( i );
			ChatColor color = null;
			
			if ( c == '\u00a7' || c == '\uffa7' )
			{
				if ( i < htmlSafe.length() - 1 )
				{
					color = ChatColor.fromChar( htmlSafe.charAt( i + 1 ) );
					
					// An unknown code character is kept, with its marker.
					if ( color != null )
					{
						i++;
						
						// A colour or reset closes every open tag, innermost first. Example:
						// §cA§lB§aC gives <font color="#FF5555">A<b>B</b></font><font
						// color="#55FF55">C</font>, the last font closed by the loop after the
						// scan.
						if ( color.isColored() || color == ChatColor.RESET )
						{
							for ( int j = colors.size() - 1; j >= 0; j-- )
								builder.append( colors.get( j ).getHtmlClose() );
							
							colors.clear();
						}
						
						// A format already open is not opened twice; NEW_LINE writes its break but
						// is never stacked, so no close tag follows it.
						if ( color != ChatColor.RESET && !colors.contains( color ) )
						{
							if ( color != ChatColor.NEW_LINE )
								colors.add( color );
							
							builder.append( color.getHtmlOpen() );
						}
					}
				}
			}
			
			if ( color == null )
			{
				// characters from 60000 upward are shown as '?'
				if ( c >= 0xea60 )
					c = '?';
				
				builder.append( c );
			}
		}
		
		for ( int i = colors.size() - 1; i >= 0; i-- )
			builder.append( colors.get( i ).getHtmlClose() );
		
		String newLineHtmlOpen = ChatColor.NEW_LINE.getHtmlOpen();
		
		String html = builder.toString();
		// Newlines become break tags after the scan, since HTML parsing treats a plain newline as
		// whitespace.
		html = html.replace( "\n", newLineHtmlOpen );
		
		return html;
	}
	
	public static Spanned toSpanned( String text )
	{
		return Html.fromHtml( toHtml( text ) );
	}
}
