/*
 * Holds the online and maximum player counts and an optional sample of listed players, and formats
 * the count as coloured HTML for display.
 */
package me.lormerex.minecraftserverstatuslib.server.response;

import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;

public final class PlayersInfo {
	/**
	 * White numbers around a gray slash, e.g. 3 and 20 give white "3", gray "/", white "20" before
	 * HTML conversion.
	 */
	private static final String COUNT_FORMAT = ChatColor.WHITE + "%d" + ChatColor.GRAY + "/" + ChatColor.WHITE + "%d";
	
	int online, max;
	PlayerSample[] sample;

	public PlayersInfo() {
	}

	public PlayersInfo(int online, int max, PlayerSample[] sample) {
		this.online = online;
		this.max = max;
		this.sample = sample;
	}
	
	/**
	 * Both counts zero is treated as unknown, so a server reporting 0 of 0 shows "???" instead of
	 * a count.
	 */
	private boolean isUnknown() {
		return getOnline() == 0 && getMax() == 0;
	}

	public int getOnline() {
		return online;
	}

	public int getMax() {
		return max;
	}

	public PlayerSample[] getSample() {
		return sample;
	}
	
	public String getFormattedCount() {
		return isUnknown() ? "???" : ChatFormatter.toHtml(String.format(COUNT_FORMAT, getOnline(), getMax()));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append(online).append('/').append(max);
		// The sample may be null, giving just the counts; otherwise output looks like {3/20, a,
		// b}.
		if (sample != null) {
			for (PlayerSample player : sample) {
				sb.append(", ");
				sb.append(player);
			}
		}
		return sb.append('}').toString();
	}
}
