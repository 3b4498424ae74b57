/*
 * Shows uptime, ping, player and status statistics for one server, and lets the user enable it,
 * ping it now or reset its history. The server is rebuilt in onCreate from intent extras, or from
 * saved state when no extras exist. The activity finishes at once if no server can be built.
 * refreshViews is the central redraw: it sets the date label, the next-update countdown, the
 * enabled state and the averages text. The graph view's date offset chooses the time range for all
 * of them. Broadcasts for this server and a self-reposting one-second countdown run only between
 * onResume and onPause.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.dialog.ResetStatsConfirmDialog;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.gui.view.LayoutedCheckBox;
import me.lormerex.minecraftserverstatuslib.gui.view.OnLayoutListener;
import me.lormerex.minecraftserverstatuslib.gui.view.StatsGraphView;
import me.lormerex.minecraftserverstatuslib.net.ping.ServerPinger;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.server.ErrorType;
import me.lormerex.minecraftserverstatuslib.server.PingHistory;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;
import me.lormerex.minecraftserverstatuslib.util.UpdateIntervals;

public final class StatsActivity extends AppCompatActivity {
	/**
	 * Grey dash, then reset, shown in place of any statistic that has no data.
	 */
	private static final String DASH_PLACEHOLDER = ChatColor.GRAY + "-" + ChatColor.RESET;
	ServerInfo server;
	LayoutedCheckBox enabledCheckBox;
	StatsGraphView uptimeView;
	TextView nextUpdateText;
	/**
	 * Created on the thread that builds the activity, so the countdown runnable runs there too.
	 */
	final Handler handler = new Handler();
	private LinearLayout statsLayout;
	private TextView updateIntervalText;
	private Button dateButton;
	private TextView infoText;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other servers are ignored. The offset is reapplied before redrawing
			// so the graph range takes in the new history.
			if (intent.hasExtra("server") && intent.getStringExtra("server")
					.equals(server.getId())) {
				uptimeView.reapplyDateOffset();
				refreshViews();
			}
		}
	};

	/**
	 * Builds a single-choice list. Index 0 is the last-week range (date offset -1), and index i is
	 * the day i-1 days before the newest history day (offset i-1). This is why the selection is
	 * offset+1 and the result is which-1.
	 */
	private final View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PingHistory history = server.getHistory();
			int historySize = history.getEntries().size();
			if (historySize > 0) {
				Calendar historyRangeCal = Calendar.getInstance();
				historyRangeCal.setTimeInMillis(history.getEntries().get(0).getTime());
				CommonUtils.clearTimeOfDay(historyRangeCal);
				long historyStartTime = historyRangeCal.getTimeInMillis();
				java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(StatsActivity.this);
				historyRangeCal.setTimeInMillis(history.getEntries().get(historySize - 1).getTime());
				CommonUtils.clearTimeOfDay(historyRangeCal);
				List<String> choices = new ArrayList<>();
				choices.add(getString(StringResources.stats_date_last_week));
				// Reuses the calendar that already holds the newest day at midnight. The start
				// time was read before it was overwritten.
				Calendar choiceCal = historyRangeCal;
				// Offer at most 14 single days, newest first
				for (int i = 0;
						i < 14 && choiceCal.getTimeInMillis() >= historyStartTime; i++) {
					choices.add(dateFormat.format(choiceCal.getTime()));
					choiceCal.add(Calendar.DAY_OF_YEAR, -1);
				}
				// Shown only when there are at least two distinct days. For example, history
				// covering days D-2..D gives choices [last week, D, D-1, D-2]: four items. History
				// within one day gives two items and no dialog.
				if (choices.size() > 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(StatsActivity.this);
					builder.setTitle(StringResources.stats_date_select);
					builder.setSingleChoiceItems(choices.toArray(new String[choices.size()]),
							uptimeView.getDateOffset() + 1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									uptimeView.setDateOffset(which - 1);
									refreshViews();
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		}
	};

	/**
	 * Counts down to lastUpdate plus the update interval, then reposts itself every 1000 ms until
	 * removed. Once overdue, it keeps the last text it showed.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			long difference = server.getLastUpdate() + server.getUpdateInterval(StatsActivity.this) - System.
					currentTimeMillis();
			if (difference < 0) {
				nextUpdateText.setVisibility(View.VISIBLE);
			} else {
				int days = (int)TimeUnit.MILLISECONDS.toDays(difference);
				int hours = (int)TimeUnit.MILLISECONDS.toHours(difference);
				long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
				// Each unit is taken from the total and has the larger unit removed. For
				// 90,061,000 ms: days 1, total hours 25, total minutes 1501, seconds
				// 90061-90060=1, minutes 1501-1500=1, hours 25-24=1. Result: " 1:01:01:01".
				long seconds = TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(minutes);
				minutes = minutes - TimeUnit.HOURS.toMinutes(hours);
				hours = (int)(hours - TimeUnit.DAYS.toHours(days));
				String timeString;
				if (days > 0) {
					timeString = String.format("%2d:%02d:%02d:%02d", days, hours, minutes, seconds);
				} else if (hours > 0) {
					timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				} else {
					timeString = String.format("%02d:%02d", minutes, seconds);
				}
				nextUpdateText.setText(Html.fromHtml(getString(StringResources.stats_info_next_update,
						ChatFormatter.toHtml(ChatColor.GREEN + timeString))));
				nextUpdateText.setVisibility(View.VISIBLE);
			}
			handler.postDelayed(this, 1000);
		}
	};

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		enabledCheckBox = findViewById(ViewIds.check_stats_enabled);
		statsLayout = findViewById(ViewIds.layout_stats);
		updateIntervalText = findViewById(ViewIds.text_update_interval);
		nextUpdateText = findViewById(ViewIds.text_next_update);
		dateButton = findViewById(ViewIds.button_stats_change_date);
		infoText = findViewById(ViewIds.text_stats_info);
		setupCheckBox();
		dateButton.setOnClickListener(dateClickListener);
		FontHelper.applyFont(new TextView[]{
				enabledCheckBox,
				dateButton,
				infoText,
				updateIntervalText,
				nextUpdateText
		});
		FontHelper.applyFont(this, ViewIds.text_stats_uptime);
		int updateInterval = server.getUpdateInterval(this);
		String intervalLabel = UpdateIntervals.getLabelForInterval(this, updateInterval);
		int infoRes = StringResources.stats_info_update_rate;
		// An interval of -1 means no automatic updates, so the "never" wording is used with the
		// label in lower case.
		if (updateInterval == -1) {
			intervalLabel = intervalLabel.toLowerCase();
			infoRes = StringResources.stats_info_update_rate_never;
		}
		updateIntervalText.setText(Html.fromHtml(getString(infoRes,
				ChatFormatter.toHtml(ChatColor.GREEN + intervalLabel))));
		// The graph view must exist before refreshViews, which reads its date offset and time
		// range.
		setupUptimeView();
		refreshViews();
	}

	private void setupCheckBox() {
		enabledCheckBox.setText(Html.fromHtml(getString(StringResources.stats_info_enabled,
				ChatFormatter.toHtml(ChatColor.GOLD + server.getName()))));
		enabledCheckBox.setChecked(server.isEnabled());
		enabledCheckBox.setOnLayoutListener(new OnLayoutListener() {
			@Override
			public void onLayout(LayoutedCheckBox checkBox) {
				// A wrapped label gets 1.3 line spacing, and a new layout is asked for on the next
				// frame, not inside this layout pass. The inequality check stops the request from
				// repeating on every layout.
				if (enabledCheckBox.getLineCount() > 1) {
					if (enabledCheckBox.getLineSpacingMultiplier() != 1.3f) {
						enabledCheckBox.setLineSpacing(0, 1.3f);
						enabledCheckBox.post(new Runnable() {
							@Override
							public void run() {
								enabledCheckBox.requestLayout();
							}
						});
					}
				} else {
					enabledCheckBox.setLineSpacing(0, 1);
				}
			}
		});
		// Attached after setChecked, so setting the initial state does not save the server list.
		enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				server.setEnabled(isChecked);
				ServerList.saveServers(StatsActivity.this);
				refreshViews();
			}
		});
	}

	private void setupUptimeView() {
		uptimeView = new StatsGraphView(this, server);
		((LinearLayout)findViewById(ViewIds.layout_stats_uptime)).addView(uptimeView);
	}

	/**
	 * Called on resume, on broadcasts, on date selection, on checkbox changes and from
	 * reloadStats. It hides the date row's parent when there is no history at all.
	 */
	final void refreshViews() {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
		((ViewGroup)dateButton.getParent()).setVisibility(server.getHistory().isEmpty() ? View.GONE :
				View.VISIBLE);
		// Offset -1 is the multi-day range, shown as "start - end". Any other offset shows the
		// single selected date.
		if (uptimeView.getDateOffset() == -1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(uptimeView.getStartTime());
			String rangeDate = dateFormat.format(calendar.getTime());
			calendar.setTimeInMillis(uptimeView.getEndTime());
			rangeDate += " - " + dateFormat.format(calendar.getTime());
			dateButton.setText(rangeDate);
		} else {
			dateButton.setText(dateFormat.format(uptimeView.getDate()));
		}
		updateNextUpdate();
		updateEnabledState();
		updateInfoText();
	}

	private void updateInfoText() {
		PingHistory history = server.getHistory();
		int averagePing = history.averagePing(uptimeView.getStartTime(), uptimeView.getEndTime());
		int averagePlayers = history.averagePlayers(uptimeView.getStartTime(), uptimeView.getEndTime());
		ErrorType mostCommonStatus = history.mostCommonStatus(uptimeView.getStartTime(), uptimeView.getEndTime());

		boolean noData = history.isEmpty();
		// The averages return -1, or the status NONE, when the chosen range has no data. Those
		// cases, like empty history, show the dash placeholder.
		String formattedAveragePing = !noData && averagePing != -1 ? ChatColor.GREEN +
				Integer.toString(averagePing) + "ms" + ChatColor.RESET : DASH_PLACEHOLDER;
		String formattedAveragePlayers = !noData && averagePlayers != -1 ? ChatColor.GREEN +
				Integer.toString(averagePlayers) + ChatColor.RESET : DASH_PLACEHOLDER;
		String status = !noData && mostCommonStatus != ErrorType.NONE ? ChatFormatter.
				formatStatus(this, mostCommonStatus) + ChatColor.RESET : DASH_PLACEHOLDER;
		infoText.setText(ChatFormatter.toSpanned(getString(StringResources.stats_info,
				ChatColor.GRAY.toString(), ChatColor.RESET.toString(), formattedAveragePing,
				formattedAveragePlayers, status)));
	}

	private void updateNextUpdate() {
		// Removing pending posts first keeps repeated calls from starting more than one countdown.
		// The direct run below posts it again.
		handler.removeCallbacks(refreshRunnable);
		// No countdown is shown when the interval is -1, or when the server is neither enabled nor
		// has notifications.
		if ((!server.isEnabled() && !server.hasNotifications()) ||
				server.getUpdateInterval(this) == -1) {
			nextUpdateText.setVisibility(View.GONE);
			updateIntervalText.setEnabled(false);
		} else {
			refreshRunnable.run();
			nextUpdateText.setVisibility(View.VISIBLE);
			updateIntervalText.setEnabled(true);
		}
	}

	final void updateEnabledState() {
		boolean currentState = statsLayout.isEnabled();
		// Acts only when the layout disagrees with the server flag. It flips the layout, its
		// children, and the children of any LinearLayout child: two levels deep only.
		if (currentState != server.isEnabled()) {
			statsLayout.setEnabled(!currentState);
			for (int i = 0; i < statsLayout.getChildCount(); i++) {
				View child = statsLayout.getChildAt(i);
				child.setEnabled(!currentState);
				if (child instanceof LinearLayout) {
					for (int j = 0; j < ((LinearLayout)child).getChildCount(); j++) {
						((LinearLayout)child).getChildAt(j).setEnabled(!currentState);
					}
				}
			}
		}
	}

	/**
	 * Same redraw as the update broadcast: reapply the offset so the range covers current history,
	 * then refresh.
	 */
	public void reloadStats() {
		uptimeView.reapplyDateOffset();
		refreshViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (server == null) {
			Bundle bundle = getIntent().getExtras();
			// Intent extras take precedence. The saved bundle is used only when the intent has
			// none.
			if (bundle == null) {
				bundle = savedInstanceState;
			}
			server = ServerInfo.fromBundle(this, bundle);
			if (server == null) {
				finish();
				// Returning skips setContentView and initViews, so no view fields are set on this
				// path.
				return;
			}
		}
		setContentView(LayoutIds.activity_stats);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.stats, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			super.onBackPressed();
		} else if (id == ViewIds.menu_item_update) {
			ServerPinger.pingServer(this, new PingCallback() {
				@Override
				public boolean onResponseCheck(ServerInfo serverInfo, ServerResponse response) {
					// Accepts every response. Once the ping finishes, only the enabled state is
					// updated here.
					return true;
				}

				@Override
				public void onResult(ServerInfo serverInfo, ServerResponse response) {
					updateEnabledState();
				}
			}, server, true);
		} else if (id == ViewIds.menu_item_stats_reset) {
			ResetStatsConfirmDialog.display(this, server);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume. The receiver and the countdown are both stopped while the screen
		// is not in the foreground.
		unregisterReceiver(updateReceiver);
		handler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("me.lormerex.minecraftserverstatuslib.UPDATE_SERVER");
		registerReceiver(updateReceiver, filter);
		// Redraws on every return to the foreground, which also restarts the countdown through
		// updateNextUpdate.
		refreshViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The server is still null when onCreate could not build one, so there is nothing to save.
		if (server != null) {
			server.saveToBundle(outState);
		}
	}
}
