/*
 * Shows a paged list of Minecraft servers, either a default listing (PageSearch) or the results
 * for a text query (QuerySearch). startSearch requests page 1 and resets the state. The adapter
 * calls loadMoreCallback to fetch later pages, and searchDoneCallback either replaces searchResult
 * with a finished task's result or merges the result into it. The flipper switches between a
 * loading child (0) and the list (1). A successful result, the query and the page number are saved
 * to the instance state, so a recreated activity shows them again and can keep loading further
 * pages.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.list.SearchResultAdapter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.net.search.PageSearch;
import me.lormerex.minecraftserverstatuslib.net.search.QuerySearch;
import me.lormerex.minecraftserverstatuslib.net.search.SearchTask;
import me.lormerex.minecraftserverstatuslib.net.search.ServerListSearch;
import me.lormerex.minecraftserverstatuslib.net.search.ServerSearchResult;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;

/**
 * Minecraft server search activity.
 * Allows the user to find other Minecraft servers.
 */
public final class SearchActivity extends AppCompatActivity {
	/**
	 * Non-null while a search is running; startSearch does nothing while it is set, and back
	 * cancels it first.
	 */
	SearchTask searchTask;
	TextView emptyText;
	/**
	 * Null means the next completed task is treated as a first page and replaces the list instead
	 * of extending it.
	 */
	ServerSearchResult searchResult;
	ListView resultList;
	SearchResultAdapter resultAdapter;
	ViewFlipper flipper;
	/**
	 * Null selects the default page listing; page is the last page number requested.
	 */
	private String query;
	private int page;
	private MenuItem searchMenuItem;
	private SearchView searchView;
	private final Runnable searchDoneCallback = new Runnable() {
		@Override
		public void run() {
			// The callback can run before initViews has set the views; it then drops the result.
			if(emptyText == null) {
				// Views are not initialized
				return;
			}
			// Clearing the task here lets startSearch begin a new search again.
			final ServerSearchResult result = searchTask.getResult();
			searchTask = null;
			if(searchResult == null) {
				// First page of a search
				searchResult = result;
				// The empty-view text depends on whether the request failed, so an empty list
				// shows either a failure message or the info text.
				emptyText.setText(result.isFailed() ? getString(StringResources.search_fail) : getString(StringResources.search_info_error));
				// Display the new result
				resultAdapter.setResult(searchResult);
				flipper.setDisplayedChild(1);
				// Scroll to the top of the list
				resultList.post(new Runnable() {
					@Override
					public void run() {
						resultList.setSelection(0);
					}
				});
			} else {
				// For a later page, a failure only shows a toast and keeps the existing items;
				// appendResult is called in both cases so the adapter also learns about the
				// failure.
				if(result.isFailed()) {
					UiUtils.showToast(SearchActivity.this, StringResources.search_fail);
				} else {
					// Appends the next page to the result
					searchResult.getItems().addAll(result.getItems());
				}
				// Updates the result
				resultAdapter.appendResult(result);
			}
		}
	};
	private final Runnable loadMoreCallback = new Runnable() {
		@Override
		public void run() {
			loadNextPage();
		}
	};

	/**
	 * Increments page and then requests it with the same kind of search, e.g. after page 1 it asks
	 * for page 2. Without network the page number is unchanged and the adapter is only refreshed.
	 * It does not check for a running task.
	 */
	final void loadNextPage() {
		try {
			if(CommonUtils.isNetworkAvailable(this)) {
				page++;
				if(query != null) {
					// Search by query
					searchTask = new SearchTask(searchDoneCallback);
					searchTask.execute(new QuerySearch(query, page));
				} else {
					// Search the page
					searchTask = new SearchTask(searchDoneCallback);
					searchTask.execute(new PageSearch(page));
				}
			} else {
				// No connectivity
				UiUtils.showToast(this, StringResources.no_connection);
				resultAdapter.notifyDataSetChanged();
			}
		} catch(final Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleIntent(final Intent intent) {
		if(intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Search intent
			startSearch(intent.getStringExtra(SearchManager.QUERY));
		}
	}

	/**
	 * The parameter shadows the field; an empty query becomes null so an empty submit shows the
	 * default listing.
	 */
	private void startSearch(String query) {
		try {
			if(searchTask == null) {
				if(CommonUtils.isNetworkAvailable(this)) {
					// Create the search task
					searchTask = new SearchTask(searchDoneCallback);
					if(query != null && query.isEmpty()) {
						// Empty -> null
						query = null;
					}
					this.query = query;
					// Search by query or by page
					final ServerListSearch search = query == null ? new PageSearch(1) : new QuerySearch(query, 1);
					searchTask.execute(search);
					// The page counter and result are reset only after the task has been started;
					// flipper child 0 shows the loading view until the callback switches to the
					// list.
					page = 1;
					// Reset the current state
					searchResult = null;
					flipper.setDisplayedChild(0);
				} else {
					UiUtils.showToast(this, StringResources.no_connection);
				}
			}
		} catch(final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Also drops searchResult, so after a cancel the next completed search is handled as a first
	 * page; nothing happens when no task is running.
	 */
	private void cancelSearch() {
		if(searchTask != null) {
			// Interrupt task
			searchTask.cancel(true);
			searchTask = null;
			searchResult = null;
		}
	}

	private void initViews() {
		// Get view references
		flipper = findViewById(ViewIds.search_flipper);
		final TextView searchInfo = findViewById(ViewIds.text_search_info);
		// Make links in the info text clickable
		searchInfo.setMovementMethod(LinkMovementMethod.getInstance());
		resultList = findViewById(ViewIds.list);
		emptyText = findViewById(ViewIds.text_list_empty);
		// The empty-view layout is shown automatically by the ListView whenever the adapter has no
		// rows.
		resultList.setEmptyView(findViewById(ViewIds.layout_list_empty));
		// Initialize adapter
		resultAdapter = new SearchResultAdapter(this, loadMoreCallback);
		resultList.setAdapter(resultAdapter);
		FontHelper.applyFont(new TextView[] {
		                         searchInfo, emptyText
		                     });
	}

	@Override
	public void onBackPressed() {
		// Back works in three steps: cancel a running search, then leave a query result for the
		// default listing, and only then leave the activity.
		if(searchTask != null) {
			// Interrupt current task
			cancelSearch();
		} else if(query != null) {
			// Not the default search page -> display default page
			searchMenuItem.collapseActionView();
			searchView.setIconified(true);
			startSearch(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Apply layout
		setContentView(LayoutIds.activity_search);
		// Restoring query and page together with the result lets load-more continue from the right
		// page after recreation.
		if(savedInstanceState != null && savedInstanceState.containsKey("searchResult")) {
			// Restore from activity state, with the query and page that load more continues
			searchResult = savedInstanceState.getParcelable("searchResult");
			query = savedInstanceState.getString("query");
			page = savedInstanceState.getInt("page");
		} else {
			searchResult = null;
		}
		try {
			// Activity setup
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			initViews();
			if(searchResult != null) {
				// Show the restored result
				resultAdapter.setResult(searchResult);
				flipper.setDisplayedChild(1);
			} else if(!Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				// Load the default list; a search intent starts its own search below
				startSearch(null);
			}
		} catch(final Exception ex) {
			ex.printStackTrace();
		}
		// A search intent is handled only when nothing was restored, so recreating the activity
		// does not run its launching search again.
		if(searchResult == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(MenuResources.search, menu);
		searchMenuItem = menu.findItem(ViewIds.menu_item_search);
		searchView = (SearchView)MenuItemCompat.getActionView(searchMenuItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				startSearch(query);
				// Returning false lets the SearchView also carry out its default action after
				// startSearch.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A search delivered to the running instance is ignored while another search is running,
		// because startSearch checks searchTask.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels any running search; when a task was running, the loaded result is
		// dropped as well.
		cancelSearch();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Failed results are not saved, so a recreated activity loads from scratch instead of
		// restoring a failure.
		if(searchResult != null && !searchResult.isFailed()) {
			// Save the loaded result
			outState.putParcelable("searchResult", searchResult);
			outState.putString("query", query);
			outState.putInt("page", page);
		}
	}
}
