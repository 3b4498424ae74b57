/*
 * Holds the result of one server status query: either an error kind, or version, player counts,
 * description and a base64 favicon, plus a timestamp and a speed value. fromJson maps a status
 * JSON document onto these fields, and any parse or read failure becomes a COMMUNICATION error
 * response instead of an exception. loadFavicon decodes the favicon lazily, falling back to the
 * shared bitmap cache keyed by the server's id. The decoded drawable is kept until setFavicon
 * clears it.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.fasterxml.jackson.databind.JsonNode;

import me.lormerex.minecraftserverstatuslib.gui.util.BitmapCache;
import me.lormerex.minecraftserverstatuslib.gui.util.CacheEntry;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.util.BaseJsonDeserializer;
import me.lormerex.minecraftserverstatuslib.util.JsonUtils;

public final class ServerResponse {
	/**
	 * Package-private fields are set directly by the readers and writers in this package.
	 */
	ErrorType error;
	private long time;
	Version version;
	PlayersInfo players;
	MotdText description;
	String favicon;
	private int speed;
	/**
	 * Cached result of loadFavicon; setFavicon resets it to null so the next load decodes the new
	 * value.
	 */
	private BitmapDrawable faviconDrawable;

	/**
	 * Leaves time at zero and every part null, for callers that fill the fields afterwards.
	 */
	public ServerResponse() {
		error = ErrorType.NONE;
	}

	/**
	 * The empty sample array means PlayersInfoWriter writes no sample field.
	 */
	public ServerResponse(int protocol, String name, String motd, int online, int max) {
		time = System.currentTimeMillis();
		version = new Version(name, protocol);
		players = new PlayersInfo(online, max, new PlayerSample[0]);
		description = new MotdText(motd);
		error = ErrorType.NONE;
	}

	/**
	 * Error-only response: version, players, description and favicon stay null.
	 */
	public ServerResponse(ErrorType error) {
		time = System.currentTimeMillis();
		this.error = error;
	}

	public static ServerResponse fromJson(String json) {
		JsonNode node = JsonUtils.parseTree(json);
		// A null tree is reported as a communication error.
		if (node == null) {
			return new ServerResponse(ErrorType.COMMUNICATION);
		}
		try {
			ServerResponse result = new ServerResponse();
			// Each part is optional; a missing one stays null.
			if (node.has("version")) {
				result.version = BaseJsonDeserializer.readChild(node, "version", Version.class);
			}
			if (node.has("players")) {
				result.players = BaseJsonDeserializer.readChild(node, "players", PlayersInfo.class);
			}
			if (node.has("description")) {
				// The MotdText constructor flattens component trees into coded text, unlike
				// version and players, which go through readChild.
				result.description = new MotdText(node.get("description"));
			}
			if (node.has("favicon")) {
				result.favicon = node.get("favicon").asText();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ServerResponse(ErrorType.COMMUNICATION);
	}

	public BitmapDrawable loadFavicon(Resources res, ServerInfo info) {
		if (faviconDrawable == null) {
			if (favicon == null) {
				// No favicon string: try the cache by server id and, on a hit, restore both the
				// string and the drawable.
				CacheEntry entry = BitmapCache.getInstance().getEntry(info.getId());
				if (entry != null) {
					favicon = entry.getEncoded();
					faviconDrawable = entry.getDrawable(res);
				}
			} else if (favicon.length() > "data:image/png;base64,".length()) {
				faviconDrawable = BitmapCache.getInstance().getDrawable(res, info.getId(),
						favicon.substring("data:image/png;base64,".length()));
			}
		}
		// May be null when neither the favicon nor the cache yields an image; a null result is
		// tried again on the next call.
		return faviconDrawable;
	}

	public ErrorType getError() {
		return error;
	}

	public void setDescription(MotdText description) {
		this.description = description;
	}

	public void setPlayers(PlayersInfo players) {
		this.players = players;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setTime(long timestamp) {
		time = timestamp;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public boolean hasError() {
		return error != ErrorType.NONE;
	}

	public void setFavicon(String value) {
		favicon = value;
		faviconDrawable = null;
	}

	public Version getVersion() {
		return version;
	}

	public PlayersInfo getPlayers() {
		return players;
	}

	public MotdText getDescription() {
		return description;
	}

	public String getFavicon() {
		return favicon;
	}

	public int getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Error responses print only the error kind; the favicon is shown only as present or absent.
	 */
	public String toString() {
		if (hasError()) {
			return String.format("{ServerResponse: Error: %s}", error);
		}
		return String.format("{ServerResponse: %s, players: %s, description: %s, favicon: %b, speed: %d}", version,
				players, description, favicon != null, speed);
	}
}
