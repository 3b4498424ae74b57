/*
 * Shows the saved server list, lets the user add a server by typing an address, reorder rows by
 * dragging and expand or collapse rows, and swaps in a no-connection panel when the network is
 * unusable. onCreate builds everything through initViews, which calls setupList. onResume
 * registers two broadcast receivers and pings servers, and onPause unregisters them. Ping results
 * come back through PingCallback and are posted to the UI thread. Update broadcasts redraw either
 * one row or the whole list. SnackbarBehavior lifts the add bar above a snackbar and sizes a
 * spacer view to match.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.MenuResources;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.UndoSnackbar;
import me.lormerex.minecraftserverstatuslib.gui.dialog.HelpDialog;
import me.lormerex.minecraftserverstatuslib.gui.list.ServerDragController;
import me.lormerex.minecraftserverstatuslib.gui.list.ServerListAdapter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.gui.util.ListSelectorDrawable;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.net.ping.ServerPinger;
import me.lormerex.minecraftserverstatuslib.net.ping.packet.PingCallback;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ResolveCallback;
import me.lormerex.minecraftserverstatuslib.server.ServerAddress;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.server.response.ServerResponse;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.util.CommonUtils;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;

public abstract class MainActivityLib
  extends AppCompatActivity
  implements PingCallback
{
  /**
   * Registered in onResume for connectivity changes; it re-evaluates the no-connection panel and
   * then lets QueryScheduler process queued queries, with this activity as the callback.
   */
  private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      updateConnectionState();
      QueryScheduler.process(context, MainActivityLib.this);
    }
  };
  private ViewFlipper flipper;
  /**
   * Update broadcasts that carry a "server" id redraw only that server's row; broadcasts without
   * one redraw the whole list.
   */
  private final BroadcastReceiver serverReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.hasExtra("server"))
      {
        // If no saved server matches the id, findServer's result goes to refreshServerView, which
        // returns early on null.
        ServerInfo server = ServerList.findServer(context, intent.getStringExtra("server"));
        refreshServerView(server);
      }
      else
      {
        refreshList();
      }
    }
  };
  /**
   * Stays null until setupList runs, and onCreate swallows any exception from initViews, so
   * refreshServerView, refreshList and highlightServer check it before use.
   */
  ServerListAdapter serverAdapter;
  private DragSortListView serverList;
  EditText addressEdit;
  Button addButton;
  private TextView noConnectionText;
  View addLayout;
  View anchorContainer;

  // Falls back to this class when the app package defines no MainActivity.
  public static Class<?> getMainActivityClass(Context context)
  {
    try
    {
      // For an application package a.b this looks up a.b.gui.activity.MainActivity; any exception,
      // not just a missing class, falls through to the return below.
      return Class.forName(context.getApplicationContext()
        .getPackageName() + ".gui.activity.MainActivity");
    }
    catch (Exception e) {}
    return MainActivityLib.class;
  }

  private void initViews()
  {
    this.addressEdit = findViewById(ViewIds.edit_add_address);
    this.addButton = findViewById(ViewIds.button_add);
    this.noConnectionText = findViewById(ViewIds.text_no_connection);
    this.flipper = findViewById(ViewIds.main_flipper);

    this.addLayout = findViewById(ViewIds.layout_add);
    this.anchorContainer = findViewById(ViewIds.anchor_container);

    // The cast relies on the layout declaring SnackbarBehavior on layout_add. anchorView is set
    // here because onDependentViewChanged resizes it whenever a snackbar moves.
    MainActivityLib.SnackbarBehavior behavior =
      (MainActivityLib.SnackbarBehavior)((CoordinatorLayout.LayoutParams)this.addLayout.getLayoutParams()).getBehavior();
    behavior.anchorView = findViewById(ViewIds.anchor_space);

    FontHelper.applyFont(new TextView[] { this.addressEdit, this.addButton, this.noConnectionText });
    FontHelper.applyFont(this, ViewIds.text_list_empty);

    // Labels the keyboard's GO key; the listener below routes it through the add button so both
    // paths share one check. It returns true for every action, so every editor action is consumed.
    this.addressEdit.setImeActionLabel(getString(StringResources.add_server), EditorInfo.IME_ACTION_GO);
    this.addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        if (actionId == EditorInfo.IME_ACTION_GO)
        {
          MainActivityLib.this.addButton.performClick();
        }
        return true;
      }
    });
    this.addButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Input that is empty or whitespace only does not add a server; it focuses the field and
        // opens the keyboard instead.
        if (MainActivityLib.this.addressEdit.getText().toString().trim().isEmpty())
        {
          MainActivityLib.this.addressEdit.requestFocus();
          UiUtils.showKeyboard(MainActivityLib.this.addressEdit);
        }
        else
        {
          // addServerFromInput only rejects a zero-length string, so the trimmed blank check above
          // is what keeps whitespace-only addresses out when the button is used.
          MainActivityLib.this.addServerFromInput();

          UiUtils.hideKeyboard(MainActivityLib.this.addressEdit);
        }
      }
    });
    Button searchButton = findViewById(ViewIds.button_search);
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(MainActivityLib.this, SearchActivity.class);
        MainActivityLib.this.startActivity(intent);
      }
    });
    Button retryButton = findViewById(ViewIds.button_retry);
    retryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        MainActivityLib.this.updateConnectionState();
      }
    });

    FontHelper.applyFont(new TextView[] { searchButton, retryButton });

    // serverList must be assigned before setupList, which attaches the adapter and listeners to
    // it.
    this.serverList = findViewById(ViewIds.list);
    setupList();

    updateConnectionState();

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  /**
   * Redraws one server's row without notifying the whole adapter. It scans only the visible
   * positions and matches by id, then rebinds the existing child view through getView. Rows off
   * screen are skipped because they bind again when scrolled in.
   */
  final void refreshServerView(ServerInfo server)
  {
    if ((server == null) || (this.serverAdapter == null)) {
      return;
    }
    int first = this.serverList.getFirstVisiblePosition();
    int last = this.serverList.getLastVisiblePosition();
    for (int i = first; i <= last; i++)
    {
      Object listItem = this.serverList.getItemAtPosition(i);
      if ((listItem instanceof ServerInfo))
      {
        ServerInfo rowServer = (ServerInfo)listItem;
        if (server.getId().equals(rowServer.getId()))
        {
          // Child views are indexed from the first visible row: with first = 3 and a match at i =
          // 5, the row is child 2.
          View view = this.serverList.getChildAt(i - first);
          this.serverAdapter.getView(i, view, this.serverList);
          break;
        }
      }
    }
  }

  private void setupList()
  {
    // The adapter starts with an empty list. The drag controller serves as both float-view manager
    // and touch listener, and the adapter receives drops, so reordering ends in the adapter.
    this.serverAdapter = new ServerListAdapter(this, this.serverList, new ArrayList());
    ServerDragController controller = new ServerDragController(this.serverList, this.serverAdapter);
    this.serverList.setAdapter(this.serverAdapter);
    this.serverList.setFloatViewManager(controller);
    this.serverList.setOnTouchListener(controller);
    this.serverList.setDropListener(this.serverAdapter);
    this.serverList.setDragEnabled(true);

    new ListSelectorDrawable(getResources()).applyTo(this.serverList);
    this.serverList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // A section position of -1 means there is no section. Taps at or after the section row are
        // ignored, and taps before it query that server again.
        if ((MainActivityLib.this.serverAdapter.getSectionPosition() != -1) &&
          (position >= MainActivityLib.this.serverAdapter.getSectionPosition())) {
          return;
        }
        ServerInfo server = (ServerInfo)MainActivityLib.this.serverAdapter.getServer(position);
        QueryScheduler.submit(MainActivityLib.this, MainActivityLib.this, server);
      }
    });
    this.serverList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
        // At or after the section row, long-pressing the section row itself returns false. Rows
        // after it restart the LAN scanner: with the section at 4, pressing 6 rescans and pressing
        // 4 does nothing.
        if ((MainActivityLib.this.serverAdapter.getSectionPosition() != -1) &&
          (position >= MainActivityLib.this.serverAdapter.getSectionPosition()))
        {
          if (position > MainActivityLib.this.serverAdapter.getSectionPosition())
          {
            ServerPinger.updateLanScanner(MainActivityLib.this);
            MainActivityLib.this.serverAdapter.notifyDataSetChanged();
            return true;
          }
          return false;
        }
        ServerInfo server = (ServerInfo)MainActivityLib.this.serverAdapter.getServer(position);
        if (server == null)
        {
          return false;
        }
        // Toggles the row between expanded and collapsed, saves the list so the state persists,
        // redraws, and scrolls so the changed row stays in view.
        server.setExpanded(!server.isExpanded());
        ServerList.saveServers(MainActivityLib.this);
        MainActivityLib.this.serverAdapter.notifyDataSetChanged();
        MainActivityLib.this.serverAdapter.scrollToServer(server);

        return true;
      }
    });
    View emptyView = findViewById(ViewIds.layout_list_empty);
    this.serverList.setEmptyView(emptyView);

    // Posted so it runs after layout, when addLayout has a real height; the anchor container is
    // given that same height.
    this.addLayout.post(new Runnable()
    {
      @Override
      public void run()
      {
        ViewGroup.LayoutParams params = MainActivityLib.this.anchorContainer.getLayoutParams();
        params.height = MainActivityLib.this.addLayout.getHeight();
        MainActivityLib.this.anchorContainer.setLayoutParams(params);
      }
    });
  }

  /**
   * Both failure branches disable adding and show flipper child 1 with a different message; only a
   * usable connection re-enables the button and shows child 0.
   */
  private void updateConnectionState()
  {
    if (!CommonUtils.isNetworkAvailable(this))
    {
      this.noConnectionText.setText(StringResources.no_connection);
      this.addButton.setEnabled(false);
      this.flipper.setDisplayedChild(1);
    }
    else if (!QueryScheduler.isConnectionUsable(this))
    {
      this.noConnectionText.setText(StringResources.no_connection_wifi);
      this.addButton.setEnabled(false);
      this.flipper.setDisplayedChild(1);
    }
    else
    {
      this.addButton.setEnabled(true);
      this.flipper.setDisplayedChild(0);
    }
  }

  /**
   * The field is cleared before the asynchronous resolve. 25565 is passed as the port, for use
   * when the typed address gives none.
   */
  final void addServerFromInput()
  {
    String address = this.addressEdit.getText().toString();
    if (address.length() <= 0) {
      return;
    }
    this.addressEdit.setText(null);
    ServerAddress.resolveAsync(address, 25565, new ResolveCallback()
    {
      @Override
      public void onResolved(ServerAddress resolved)
      {
        // The new server's display name is the resolved host with surrounding whitespace trimmed.
        ServerInfo server = new ServerInfo(resolved.getHost().trim(), resolved);
        // On success the server is queried at once, the list redrawn and the new row scrolled into
        // view; if addServer returns false only a toast is shown.
        if (ServerList.addServer(MainActivityLib.this, server))
        {
          QueryScheduler.submit(MainActivityLib.this, MainActivityLib.this, server);
          MainActivityLib.this.refreshList();
          MainActivityLib.this.highlightServer(server);
        }
        else
        {
          UiUtils.showToast(MainActivityLib.this, StringResources.toast_add_server_failed);
        }
      }
    });
  }

  private void removeAllServers()
  {
    // Copies the servers before they are removed so the undo snackbar still holds them after
    // ServerList is cleared; the broadcast afterwards tells receivers that all servers changed.
    List<ServerInfo> servers = new ArrayList();
    servers.addAll(ServerList.getServers(this));

    UndoSnackbar.removeAllAndShowUndo(this, this.addLayout, servers);

    ServerList.removeAllServers(this);
    ServerList.sendUpdateBroadcastAll(this);
  }

  public void refreshList()
  {
    if (this.serverAdapter == null) {
      return;
    }
    this.serverAdapter.notifyDataSetChanged();
  }

  public void highlightServer(ServerInfo server)
  {
    if (this.serverAdapter == null) {
      return;
    }
    this.serverAdapter.scrollToServer(server);
  }

  @Override
  public boolean onResponseCheck(final ServerInfo server, ServerResponse response)
  {
    // Ping callbacks can arrive off the main thread, so the row update is posted to the UI thread.
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        MainActivityLib.this.serverAdapter.updateServerView(server);
      }
    });

    return false;
  }

  @Override
  public void onResult(ServerInfo server, ServerResponse response) {}

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_main);
    // Views are built first because the ping calls pass this activity as the callback. An
    // exception anywhere skips the remaining steps.
    try
    {
      initViews();
      ServerPinger.pingServers(this, this, false);
      PingReceiver.scheduleNextPing(this);
    }
    catch (Exception e) {}
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(MenuResources.main, menu);
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Replaces the stored intent so onResume reads the new extras, such as a server to scroll to.
    setIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == ViewIds.menu_item_refresh)
    {
      // The list is redrawn only when pingServers reports true.
      if (ServerPinger.pingServers(this, this, true)) {
        this.serverAdapter.notifyDataSetChanged();
      }
    }
    else if (id == ViewIds.menu_item_settings)
    {
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
    }
    else
    {
      if (id == ViewIds.menu_item_search)
      {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        return true;
      }
      if (id == ViewIds.menu_item_remove_all)
      {
        removeAllServers();
      }
      else
      {
        if (id == ViewIds.menu_item_help)
        {
          HelpDialog.open(this);
          return true;
        }
        // Unhandled items go to the superclass; every item handled here returns true.
        return super.onOptionsItemSelected(item);
      }
    }
    return true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Mirrors the registrations in onResume, so receivers are live only while the activity is in
    // the foreground.
    unregisterReceiver(this.serverReceiver);
    unregisterReceiver(this.connectivityReceiver);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction("me.lormerex.minecraftserverstatuslib.UPDATE_SERVER");
    registerReceiver(this.serverReceiver, filter);
    IntentFilter connectionFilter = new IntentFilter();
    connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(this.connectivityReceiver, connectionFilter);

    ServerPinger.pingAllServers(this, this);
    try
    {
      if (getIntent() != null)
      {
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
          // Finds the server to show either directly from the extras or, failing that, through a
          // saved widget configuration's server id.
          ServerInfo server = ServerInfo.fromBundle(this, extras);
          if ((server == null) &&
            (extras.containsKey("appWidgetId")))
          {
            WidgetConfig config = WidgetConfig.load(this, extras.getInt("appWidgetId"));
            if (config != null) {
              server = ServerList.findServer(this, config.getServerId());
            }
          }
          if (server != null)
          {
            // Clearing the intent stops a later resume from scrolling to the same server again.
            setIntent(null);
            this.serverAdapter.scrollToServer(server);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs outside the try, so the list is redrawn even when reading the extras failed.
    this.serverAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    try
    {
      this.serverAdapter.notifyDataSetChanged();
      updateConnectionState();
    }
    catch (Exception e) {}
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Clears QueryScheduler's pending work for this activity and closes any open row popup once
    // the activity is no longer visible.
    QueryScheduler.purge(this);
    if (this.serverAdapter != null) {
      this.serverAdapter.dismissPopup();
    }
  }

  /**
   * CoordinatorLayout builds this from the layout XML through the Context and AttributeSet
   * constructor.
   */
  public static final class SnackbarBehavior
    extends CoordinatorLayout.Behavior<View>
  {
    View anchorView;
    public SnackbarBehavior(Context context, AttributeSet attrs) {}

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
    {
      // Only snackbars trigger onDependentViewChanged for the add bar.
      return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency)
    {
      // For a 120 px snackbar, translation 120 (hidden below) gives 0, so the bar stays put and
      // the anchor is 0 high. Translation 0 (fully shown) gives -120, lifting the bar 120 px and
      // making the anchor 120 high. min keeps the bar from ever moving down.
      float translationY = Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight());
      child.setTranslationY(translationY);
      ViewGroup.LayoutParams params = this.anchorView.getLayoutParams();
      params.height = (-(int)translationY);
      this.anchorView.setLayoutParams(params);
      return super.onDependentViewChanged(parent, child, dependency);
    }
  }
}
