/*
 * Defines the legacy chat formatting codes: each constant pairs the character that follows the
 * section sign with the HTML tags that render it and a tag name. Two static maps, built once from
 * every constant, resolve a code character or a name back to its constant. toString yields the
 * section sign plus the code.
 */
package me.lormerex.minecraftserverstatuslib.gui.util;

import java.util.HashMap;

public enum ChatColor
{
	BLACK( '0', "#000000", true, "black" ),
	DARK_BLUE( '1', "#0000AA", true, "dark_blue" ),
	DARK_GREEN( '2', "#00AA00", true, "dark_green" ),
	DARK_AQUA( '3', "#00AAAA", true, "dark_aqua" ),
	DARK_RED( '4', "#AA0000", true, "dark_red" ),
	PURPLE( '5', "#AA00AA", true, "dark_purple" ),
	GOLD( '6', "#FFAA00", true, "gold" ),
	GRAY( '7', "#AAAAAA", true, "gray" ),
	DARK_GRAY( '8', "#555555", true, "dark_gray" ),
	BLUE( '9', "#5555FF", true, "blue" ),
	GREEN( 'a', "#55FF55", true, "green" ),
	AQUA( 'b', "#55FFFF", true, "aqua" ),
	RED( 'c', "#FF5555", true, "red" ),
	LIGHT_PURPLE( 'd', "#FF55FF", true, "light_purple" ),
	YELLOW( 'e', "#FFFF55", true, "yellow" ),
	WHITE( 'f', "#FFFFFF", true, "white" ),
	OBFUSCATED( 'k', "", false, "obfuscated" ),
	BOLD( 'l', "<b>", false, "bold" ),
	STRIKETHROUGH( 'm', "<strike>", false, "strikethrough" ),
	UNDERLINED( 'n', "<u>", false, "underlined" ),
	ITALIC( 'o', "<i>", false, "italic" ),
	RESET( 'r', "", false, "" ),
	NEW_LINE( (char)0, "<br>", false, "" );
	
	private static final ChatColor[] VALUES = values();
	private static final HashMap<Character, ChatColor> BY_CHAR = new HashMap<Character, ChatColor>();
	private static final HashMap<String, ChatColor> BY_NAME = new HashMap<String, ChatColor>();
	
	private final char code;
	private final boolean colored;
	private final String htmlOpen;
	private final String htmlClose;
	private final String tagName;
	private final String legacyCode;
	
	/**
	 * Runs after every constant is built, so both maps cover all of them; RESET and NEW_LINE share
	 * the empty tag name, and NEW_LINE, put later, keeps that key.
	 */
	static
	{
		for ( ChatColor color: VALUES )
		{
			BY_CHAR.put( color.code, color );
			BY_NAME.put( color.tagName, color );
		}
	}
	
	ChatColor( char code, String htmlSymbol, boolean colored, String tagName )
	{
		this.code = code;
		this.colored = colored;
		this.tagName = tagName;
		
		if ( colored )
		{
			// Colour constants wrap text in a font tag, e.g. DARK_BLUE opens with <font
			// color="#0000AA"> and closes with </font>.
			htmlOpen = String.format( "<font color=\"%s\">", htmlSymbol );
			htmlClose = "</font>";
		}
		else
		{
			htmlOpen = htmlSymbol;
			htmlClose = htmlSymbol.length() > 1 ? htmlSymbol.substring( 0, 1 ) + "/" + htmlSymbol.substring( 1 ) : "";
		}
		
		// Section sign plus code, e.g. "§c" for RED; toString returns it so a constant can be
		// joined straight into text.
		this.legacyCode = "\u00a7" + code;
	}
	
	public static ChatColor fromChar( char c )
	{
		return BY_CHAR.get( c );
	}
	
	public static ChatColor fromName( String name )
	{
		return BY_NAME.get( name );
	}
	
	boolean isColored()
	{
		return colored;
	}
	
	public String getHtmlOpen()
	{
		return htmlOpen;
	}
	
	public String getHtmlClose()
	{
		return htmlClose;
	}
	
	@Override
	public String toString()
	{
		return legacyCode;
	}
}
