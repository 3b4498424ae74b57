package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.dialog.MapChangeAddressDialog;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.server.PageDocument;
import me.lormerex.minecraftserverstatuslib.server.PageFetchTask;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

import org.jsoup.nodes.Document;

/**
 * Minecraft map activity.
 * Displays the server's web map and allows changing the map address.
 */
public final class MapActivity extends AppCompatActivity {
	private ServerInfo serverInfo;
	ViewFlipper flipper;
	WebView webView;
	private TextView notFoundText;
	private MapWebViewClient webClient;
	PageFetchTask loadTask;

	/**
	 * A null document switches to the not-found page (child 1); any other document is rendered as
	 * HTML in the web view.
	 */
	final void showMap(final PageDocument document) {
		if(document == null) {
			// The flipper is only set once initViews has run.
			if(flipper != null) {
				flipper.setDisplayedChild(1);
				invalidateOptionsMenu();
			}
		} else if(webView != null) {
			// Cleared before every load; the web client owns this flag.
			webClient.pageLoaded = false;
			final Document htmlDoc = document.getDocument();
			// Load the HTML page data
			webView.loadDataWithBaseURL(htmlDoc.baseUri(), htmlDoc.html(), null, htmlDoc.charset().name(), null);
		}
	}

	/**
	 * JavaScript is turned on on purpose below, because the map page needs it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		// Apply the layout
		setContentView(LayoutIds.activity_map);
		// Add back button to the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Get view references
		flipper = findViewById(ViewIds.map_flipper);
		notFoundText = findViewById(ViewIds.text_map_not_found);
		webView = findViewById(ViewIds.webview_map);
		webClient = new MapWebViewClient(this);
		webView.setWebViewClient(webClient);
		webView.setBackgroundColor(Color.BLACK);
		final WebSettings webSettings = webView.getSettings();
		// The map page relies on JavaScript
		webSettings.setJavaScriptEnabled(true);
		// Enable DOM storage
		webSettings.setDomStorageEnabled(true);
		// Render with high priority
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Prefer cached content
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Change URL button
		final Button changeButton = findViewById(ViewIds.button_change_address);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showChangeAddress();
			}
		});
		FontHelper.applyFont(new TextView[] {
		                         notFoundText, changeButton
		                     });
	}

	final void showChangeAddress() {
		MapChangeAddressDialog.open(this, serverInfo);
	}

	/**
	 * Runs a jQuery snippet inside the loaded page: pinned sidebars are unpinned and unpinned ones
	 * are pinned.
	 */
	private void toggleSidebar() {
		// Post the script to the web view's message queue
		webView.post(new Runnable() {
			@Override
			public void run() {
				// Toggle the sidebar by modifying the class
				webView.loadUrl("javascript:{var unpinned = $('.sidebar:not(.pinned)');"
				                + "$('.sidebar.pinned').removeClass('pinned');"
				                + "unpinned.addClass('pinned')}");
			}
		});
	}

	/**
	 * Load another page.
	 */
	public void loadMap() {
		// A new load replaces any fetch still running.
		if(loadTask != null) {
			// Cancel a previous task
			loadTask.cancel(true);
		}
		// Display a message with the address
		notFoundText.setText(ChatFormatter.toSpanned(
		                         "" + ChatColor.WHITE + getString(StringResources.map_not_found) + ChatColor.NEW_LINE + ChatColor.GOLD
		                         + serverInfo.getMapAddress().format(80)));
		// Display the wait page
		flipper.setDisplayedChild(0);
		// The menu depends on the displayed child, so it is rebuilt after every switch.
		invalidateOptionsMenu();
		// Prepare the new page task
		final PageFetchTask task = loadTask = new PageFetchTask(serverInfo);
		loadTask.setCallback(new Runnable() {
			@Override
			public void run() {
				showMap(task.getResult());
			}
		});
		loadTask.start();
	}

	/**
	 * If onCreate bailed out before initViews, webView is null here; the catch still lets
	 * super.finish() run.
	 */
	@Override
	public void finish() {
		try {
			// Attempt to stop any loading
			webView.loadUrl("about:blank");
			// Nulled so that a late showMap skips rendering.
			webView = null;
			if(loadTask != null) {
				// Cancel current task
				loadTask.cancel(true);
				loadTask = null;
			}
		} catch(final Exception ex) {
			ex.printStackTrace();
		}
		// Finish the activity
		super.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(serverInfo == null) {
			// Load address from intent or activity state
			final Bundle extras = getIntent().getExtras();
			// Intent extras win over saved state; saved state is used only when the intent has no
			// extras.
			serverInfo = ServerInfo.fromBundle(this, extras == null ? savedInstanceState : extras);
			if(serverInfo == null) {
				// Invalid address
				finish();
				return;
			}
		}
		// Initialize views
		initViews();
		loadMap();
		if(webView != null) {
			// The saved web view state is restored after the fresh load has started.
			webView.restoreState(savedInstanceState);
		}
	}

	/**
	 * The menu exists only while the map page (child 2) is shown; returning false hides it.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Don't show the menu if map is not loaded
		if(flipper.getDisplayedChild() == 2) {
			getMenuInflater().inflate(MenuResources.map, menu);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if(id == android.R.id.home) {
			// Back button
			super.onBackPressed();
		} else if(id == ViewIds.menu_item_toggle_sidebar) {
			// Toggle map sidebar
			toggleSidebar();
			return super.onOptionsItemSelected(item);
		} else if(id == ViewIds.menu_item_change_address) {
			// Change address
			showChangeAddress();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if(serverInfo != null) {
			// Save the address to activity state
			serverInfo.saveToBundle(outState);
		}
		// The web view state is saved next to the address, and onCreate restores it.
		if(webView != null) {
			// Save the web view state
			webView.saveState(outState);
		}
	}
}
