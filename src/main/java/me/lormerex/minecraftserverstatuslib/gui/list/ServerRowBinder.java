/*
 * Fills a saved-server row from its ServerInfo and last ServerResponse, following the settings
 * that show or hide the address, version and ping speed. The name, address, favicon, version line,
 * description, player and speed text, and status icon are set in turn. Player text and the speed
 * icon go to the first info row when the address or version is shown, else to the second row. A
 * status-error icon takes over when there is no player text. updateServer refreshes only the
 * favicon and the description.
 */
package me.lormerex.minecraftserverstatuslib.gui.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.DrawableRes;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerItem;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.AppSettings;

class ServerRowBinder implements RowBinder {
	final TextView nameView, addressView, playersView, descriptionView, infoView,
			playersView2;
	final ImageView faviconView, speedIcon, statusErrorIcon, speedIcon2;
	final RelativeLayout infoLayout, infoLayout2;

	public ServerRowBinder(View rowView) {
		this.faviconView = rowView
				.findViewById(ViewIds.image_favicon);
		this.nameView = rowView.findViewById(ViewIds.text_name);
		this.addressView = rowView
				.findViewById(ViewIds.text_address);
		this.infoView = rowView.findViewById(ViewIds.text_info);
		this.descriptionView = rowView
				.findViewById(ViewIds.text_description);

		this.infoLayout = rowView
				.findViewById(ViewIds.layout_info);
		this.playersView = rowView
				.findViewById(ViewIds.text_players);
		this.speedIcon = rowView.findViewById(ViewIds.image_speed);

		this.infoLayout2 = rowView
				.findViewById(ViewIds.layout_info_2);
		this.playersView2 = rowView
				.findViewById(ViewIds.text_players_2);
		this.speedIcon2 = rowView
				.findViewById(ViewIds.image_speed_2);

		this.statusErrorIcon = rowView.findViewById(ViewIds.status_error);
		
		// Apply custom font
		FontHelper.applyFont(new TextView[] { this.nameView, this.addressView,
				this.infoView, this.descriptionView, this.playersView,
				this.playersView2 });
	}

	private void bindDescription(Context context, ServerInfo server,
			boolean isPinging) {
		String descriptionText = null;
		final ServerResponse response = server.getResponse();

		// While pinging, the placeholder replaces the description only when there is no usable
		// text yet, so an earlier message stays visible during a refresh.
		if (isPinging
				&& (response == null
						|| response.hasError()
						|| response.getDescription() == null
						|| response.getDescription().getText() == null
						|| response.getDescription().getText().length() == 0)) {

			descriptionText = ServerRowHolder.pingingText;

		} else if (response != null)
			if (response.hasError())
				descriptionText = ChatFormatter.toHtml(ChatFormatter
						.formatStatus(context, response.getError()));
			else if (response.getDescription() == null)
				descriptionText = "";
			else
				descriptionText = ChatFormatter.toHtml(response.getDescription().getText());

		// With no response and no ping running, descriptionText stays null and the view is
		// cleared; an error response is shown as a formatted status message.
		this.descriptionView.setText(descriptionText != null ? Html
				.fromHtml(descriptionText) : null);
	}

	private void setHtmlText(TextView textView, String text) {
		// Null or empty text hides the view instead of leaving a blank line.
		if (text != null && text.length() != 0) {
			textView.setText(Html.fromHtml(text));
			textView.setVisibility(View.VISIBLE);
		} else
			textView.setVisibility(View.GONE);
	}

	private void bindFavicon(Context context, ServerInfo server) {
		final ServerResponse response = server.getResponse();
		BitmapDrawable favDrawable = null;

		// No favicon is loaded when there is no response or it carries an error.
		if (response != null && !response.hasError())
			// Load server icon drawable
			favDrawable = response.loadFavicon(context.getResources(), server);

		if (favDrawable != null) {
			this.faviconView.setImageDrawable(favDrawable);
			this.faviconView.setVisibility(View.VISIBLE);
		} else
			// Hide server icon if a compatible image is not available
			this.faviconView.setVisibility(View.GONE);

	}

	@Override
	public void bind(Context context, ServerItem item, int position) {
		try {
			// This binder serves view type 1 rows. Any exception is printed, and the views not yet
			// reached keep their previous content.
			final ServerInfo server = (ServerInfo) item;
			final boolean isAddressVisible = AppSettings
					.isShowServerAddress(context);
			final boolean isVersionVisible = AppSettings
					.isShowServerVersion(context);
			final boolean isSpeedVisible = AppSettings
					.isShowServerSpeed(context);

			final ServerResponse response = server.getResponse();
			this.nameView.setText(server.getName());

			if (isAddressVisible) {
				this.addressView.setText(server.getAddress().toString());
				this.addressView.setVisibility(View.VISIBLE);
			} else
				this.addressView.setVisibility(View.GONE);

			// Bind server icon
			this.bindFavicon(context, server);

			final boolean isPinging = server.isPinging(context);
			String infoText = null, playersText = null;

			// Bind info/version/players text
			if (response != null && !response.hasError()) {

				if (isVersionVisible && response.getVersion() != null) {
					String versionText = response.getVersion().getName();

					// Use the version format only for a single word without letters
					boolean useVersionFormat = versionText.indexOf(' ') == -1;

					if (useVersionFormat)
						for (final char c : versionText.toCharArray())
							if (Character.isLetter(c)) {
								useVersionFormat = false;
								break;
							}

					// For example, 1.20.4 is wrapped in the server_info_version string, while text
					// such as 1.20a or any text with a space is shown as given.
					if (useVersionFormat)
						versionText = context.getString(
								StringResources.server_info_version,
								versionText);

					infoText = ChatFormatter.toHtml(ChatColor.GRAY
							+ versionText);
				}

				if (response.getPlayers() != null)
					playersText = response.getPlayers().getFormattedCount();

				// Bind server ping speed
				if (isSpeedVisible)
				{
					// Speed follows the player count after a space, or stands alone when there is
					// no count; for an error response neither is set, so playersText stays null.
					final String speedText = ChatFormatter.toHtml(ChatColor.GRAY
							+ context.getString(
									StringResources.server_info_speed,
									response.getSpeed()));
					
					if (playersText != null)
						playersText = playersText + " " + speedText;
					else
						playersText = speedText;
				}
			}

			this.setHtmlText(this.infoView, infoText);

			// Bind description from response
			this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
			// Set on every bind, so a recycled row always ends up with the five-line,
			// end-ellipsized limit.
			this.descriptionView.setMaxLines(5);
			this.bindDescription(context, server, isPinging);

			// Bind speed icon
			int iconId;

			// Get icon id for current state
			if (isPinging)
				iconId = DrawableRes.animation_pinging;
			else if (response != null && response.hasError())
				iconId = DrawableRes.ic_ping_error;
			else
				iconId = UiUtils.getPingIcon(context,
						response == null ? 0 : response.getSpeed());

			TextView playerTextView = null;
			ImageView speedIconView = null;

			// Get player text view from info row
			if (isAddressVisible || isVersionVisible) {
				infoLayout2.setVisibility(View.GONE);
				if (playersText != null) {
					playerTextView = playersView;
					speedIconView = speedIcon;
					infoLayout.setVisibility(View.VISIBLE);
				} else
					infoLayout.setVisibility(View.GONE);
			} else {
				infoLayout.setVisibility(View.GONE);
				if (playersText != null) {
					playerTextView = playersView2;
					speedIconView = speedIcon2;
					infoLayout2.setVisibility(View.VISIBLE);
				} else
					infoLayout2.setVisibility(View.GONE);
			}

			// With no player text, both info rows are already hidden, so the chosen icon (pinging
			// animation, error, or the speed-0 icon when there is no response) is shown on the
			// status-error view instead.
			if (playersText == null) {
				speedIconView = statusErrorIcon;
				statusErrorIcon.setVisibility(View.VISIBLE);
			}
			else statusErrorIcon.setVisibility(View.GONE);

			// Bind player text based on visible rows
			if (playerTextView != null)
				playerTextView.setText(Html.fromHtml(playersText));

			// Bind speed icon to view
			if (speedIconView != null) {
				// The pinging icon is an AnimationDrawable set as the background, so it must be
				// started explicitly after it is applied.
				speedIconView.setBackgroundResource(iconId);
				// Start animation
				if (iconId == DrawableRes.animation_pinging)
					AnimationDrawable.class.cast(
							speedIconView.getBackground())
							.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the favicon and the description of the row
	 */
	public void updateServer(Context context, ServerInfo server) {
		// Passing false for isPinging skips the placeholder, so the latest description or error is
		// shown.
		this.bindFavicon(context, server);
		this.bindDescription(context, server, false);
	}
}
