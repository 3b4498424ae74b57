/*
 * Holds a server's message of the day as one string of legacy chat colour codes. It is built
 * either from a bare JSON string, taken as already coded, or by flattening a JSON text component
 * tree. Flattening visits each component and then its "extra" children, depth first, writing a
 * colour, then formats, then the text, then a reset. The stored string is later turned into HTML
 * on a gray base, or stripped of codes for plain display.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;

public final class MotdText {
	/**
	 * Package-private so the reader and writer in this package can set and read it directly; it
	 * stays null after the no-argument constructor.
	 */
	String text;

	public MotdText() {
	}

	public MotdText(JsonNode json) {
		if (json.isTextual()) {
			text = json.asText();
		} else {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, json);
			text = sb.toString();
		}
	}

	public MotdText(String text) {
		this.text = text;
	}

	/**
	 * Appends one component, then its children in order; a node without "text" is skipped together
	 * with its children.
	 */
	private void appendTo(StringBuilder sb, JsonNode json) {
		JsonNode node = json.get("text");
		if (node == null) {
			return;
		}
		String componentText = node.asText();
		boolean bold = false, italic = false, underlined = false, strike = false, obfuscated = false;
		ChatColor color = null;
		node = json.get("bold");
		if (node != null && node.asBoolean()) {
			bold = true;
		}
		node = json.get("italic");
		if (node != null && node.asBoolean()) {
			italic = true;
		}
		node = json.get("underlined");
		if (node != null && node.asBoolean()) {
			underlined = true;
		}
		node = json.get("strikethrough");
		if (node != null && node.asBoolean()) {
			strike = true;
		}
		node = json.get("obfuscated");
		if (node != null && node.asBoolean()) {
			obfuscated = true;
		}
		node = json.get("color");
		if (node != null) {
			String colorName = node.asText().trim();
			if (!colorName.isEmpty()) {
				color = ChatColor.fromName(colorName);
				// A format name given as the colour turns that format on instead, e.g. color
				// "bold" sets bold and leaves no colour.
				if (color == ChatColor.BOLD) {
					color = null;
					bold = true;
				} else if (color == ChatColor.ITALIC) {
					color = null;
					italic = true;
				} else if (color == ChatColor.UNDERLINED) {
					color = null;
					underlined = true;
				} else if (color == ChatColor.STRIKETHROUGH) {
					color = null;
					strike = true;
				} else if (color == ChatColor.OBFUSCATED) {
					color = null;
					obfuscated = true;
				} else if (color == ChatColor.NEW_LINE || color == ChatColor.RESET) {
					color = null;
				}
			}
		}
		// The colour comes first: a colour code ends the formats before it.
		if (color != null) {
			sb.append(color);
		}
		if (bold) {
			sb.append(ChatColor.BOLD);
		}
		if (italic) {
			sb.append(ChatColor.ITALIC);
		}
		if (underlined) {
			sb.append(ChatColor.UNDERLINED);
		}
		if (strike) {
			sb.append(ChatColor.STRIKETHROUGH);
		}
		if (obfuscated) {
			sb.append(ChatColor.OBFUSCATED);
		}
		sb.append(componentText);
		// The reset keeps formats from reaching the next sibling; a colour alone is not reset.
		if (bold || italic || underlined || strike || obfuscated) {
			sb.append(ChatColor.RESET);
		}
		node = json.get("extra");
		if (node != null) {
			// Children are appended after the parent's reset, so they get none of its formats
			// unless they repeat them.
			for (int i = 0, c = node.size(); i < c; i++) {
				appendTo(sb, node.get(i));
			}
		}
	}

	public String getText() {
		return text;
	}

	public String getGrayText() {
		// Line breaks are removed and gray becomes the base colour before HTML conversion; text
		// must not be null here.
		return ChatFormatter.toHtml(ChatColor.GRAY + text.replace(ChatColor.NEW_LINE.toString(), ""));
	}

	public String toString() {
		// Drops all codes and trims outer whitespace for plain display.
		return ChatFormatter.stripColors(text).trim();
	}
}
