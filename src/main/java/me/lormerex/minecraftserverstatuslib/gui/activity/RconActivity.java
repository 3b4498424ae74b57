/*
 * Runs a remote console screen: it reads a ServerInfo from the intent extras or saved state,
 * creates an RconSession with this activity as its callback, and sends trimmed commands typed in
 * an edit box. The session reports back through the RconCallback methods, which append color-coded
 * lines to a scrolling HTML log and turn the send button off (clearOutput) and back on
 * (finishOutput). The session connects in onStart and disconnects in onStop, so it is live only
 * while the activity is visible.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.dialog.RconChangePortDialog;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.net.rcon.RconCallback;
import me.lormerex.minecraftserverstatuslib.net.rcon.RconPacket;
import me.lormerex.minecraftserverstatuslib.net.rcon.RconSession;
import me.lormerex.minecraftserverstatuslib.net.rcon.RconUtils;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

/**
 * Minecraft rcon activity.
 * Allows the user to execute commands using rcon.
 */
public final class RconActivity extends AppCompatActivity implements
	RconCallback {
	private ServerInfo serverInfo;
	private TextView logText;
	/**
	 * Created only in onCreate; stays null when the address could not be loaded, which is why
	 * onStart and onStop check it.
	 */
	RconSession connection;
	ScrollView scrollView;
	Button sendButton;
	// Keyboard handling
	boolean keyboardVisible = false;
	/**
	 * Root height from the first layout pass, used as the baseline for keyboard detection; 0 means
	 * not measured yet. It is never updated afterwards.
	 */
	int lastHeight = 0;

	/**
	 * Converts chat color codes to HTML and puts "<br>" before the line only when the log already
	 * has text, so the first entry does not start with a blank line.
	 */
	private void appendLog(final String message) {
		final String formatted = ChatFormatter.toHtml(message);
		final String toLog = logText.getText().length() > 0 ? "<br>" + formatted : formatted;
		logText.append(Html.fromHtml(toLog));
		scrollToBottom();
	}

	/**
	 * '"" + color' makes Java concatenate the color's string form ahead of the resource text, so
	 * the formatter colors the whole line.
	 */
	private void appendColored(final ChatColor color, final int resource) {
		appendLog("" + color + getString(resource));
	}

	/**
	 * With no params this falls back to appendResource, which logs the plain resource string
	 * without the color prefix and without format substitution.
	 */
	private void appendColoredFormatted(final ChatColor color, final int resource, final Object... params) {
		if(params != null && params.length > 0) {
			appendLog("" + color + getString(resource, params));
		} else {
			appendResource(resource);
		}
	}

	private void appendResource(final int resource) {
		appendLog(getString(resource));
	}

	private void initViews() {
		// Apply the layout
		setContentView(LayoutIds.activity_rcon);
		// Add back button to the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Installed before the views are looked up; the listener only reads scrollView when a
		// layout pass fires, by which time it is set.
		watchKeyboard();
		scrollView = findViewById(ViewIds.scroll_view);
		// Get view references
		logText = findViewById(ViewIds.text_rcon_log);
		sendButton = findViewById(ViewIds.button_send_command);
		final EditText commandEdit = findViewById(ViewIds.edit_command);
		commandEdit.setImeActionLabel(getString(StringResources.rcon_send), EditorInfo.IME_ACTION_SEND);
		commandEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView editText, final int actionId, final KeyEvent event) {
				// Every editor action is consumed by returning true, but only IME send triggers a
				// send, and only while the button is enabled, so the keyboard obeys the same
				// gating as the button.
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					if(sendButton.isEnabled()) {
						sendButton.performClick();
					}
				}
				return true;
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Blank or whitespace-only input is ignored and left in the field; otherwise the
				// field is cleared before the command goes to the session.
				final String payload = commandEdit.getText().toString().trim();
				if(payload.length() > 0) {
					commandEdit.setText(null);
					connection.sendCommand(payload);
				}
			}
		});
		FontHelper.applyFont(new TextView[] {
		                         logText, sendButton, commandEdit
		                     });
	}

	private void watchKeyboard() {
		final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		final ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int height = rootView.getHeight();
				// A root shorter than the baseline is taken as the keyboard being open. Example:
				// baseline 1800, then 1000 marks it visible and scrolls once; another 1000 does
				// not scroll again; 1800 marks it hidden.
				if(lastHeight == 0) {
					lastHeight = height;
				} else if(height < lastHeight) {
					if(!keyboardVisible) {
						scrollToBottom();
					}
					keyboardVisible = true;
				} else if(keyboardVisible) {
					keyboardVisible = false;
				}
			}
		};
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
	}

	private void showChangePort() {
		RconChangePortDialog.display(this, serverInfo);
	}

	/**
	 * Posting delays the scroll until after the text just appended has been laid out, so the
	 * scroll reaches the real bottom.
	 */
	final void scrollToBottom() {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Disconnect and connect the rcon client.
	 */
	public void reconnect() {
		connection.reconnect();
	}

	@Override
	public void showMessage(final int message) {
		appendResource(message);
	}

	@Override
	public void showFormattedMessage(final int message, final Object... params) {
		appendColoredFormatted(ChatColor.GRAY, message, params);
	}

	@Override
	public void showPrefixedMessage(final String reply, final Object request) {
		// The request is cast to RconPacket so the original command's payload can be combined with
		// the reply; a result that is empty after trimming is not logged.
		final String message = RconUtils.formatMessage(((RconPacket)request).getPayload(), reply).trim();
		if(!message.isEmpty()) {
			appendLog(message);
		}
	}

	@Override
	public void showSuccess(final int message) {
		appendColored(ChatColor.GREEN, message);
	}

	@Override
	public boolean isOutputEmpty() {
		return logText.getText().length() == 0;
	}

	@Override
	public void clearOutput() {
		// Only the send button is disabled here; the log text is left untouched. finishOutput
		// enables it again.
		sendButton.setEnabled(false);
	}

	@Override
	public void showWarning(final int message) {
		appendColored(ChatColor.RED, message);
	}

	@Override
	public void finishOutput() {
		sendButton.setEnabled(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(serverInfo == null) {
			// Load address from intent or activity state
			final Bundle extras = getIntent().getExtras();
			// Intent extras take precedence over saved state when both exist.
			serverInfo = ServerInfo.fromBundle(this, extras != null ? extras : savedInstanceState);
			// Returning here skips initViews, so the views and the connection stay null for this
			// finished activity.
			if(serverInfo == null) {
				// Invalid address
				finish();
				return;
			}
			// Initialize connection
			connection = new RconSession(serverInfo, this);
		}
		// Initialize views
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(MenuResources.rcon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if(id == android.R.id.home) {
			// Back button
			super.onBackPressed();
		} else if(id == ViewIds.menu_item_clear) {
			// Clear log
			logText.setText(null);
		} else if(id == ViewIds.menu_item_reconnect) {
			// Reconnect
			connection.reconnect();
		} else if(id == ViewIds.menu_item_change) {
			// Change port
			showChangePort();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the address is written to the state; the session itself is rebuilt in the next
		// onCreate.
		if(serverInfo != null) {
			// Save address to activity state
			serverInfo.saveToBundle(outState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(connection != null) {
			connection.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(connection != null) {
			connection.disconnect();
		}
	}
}
