/*
 * Configures a home-screen widget: one the widget host is adding or reconfiguring, or, when opened
 * from settings, a widget found through its server. onCreate works out the mode from intent extras
 * or saved state, loads the widget's server and picks a flipper page: child 0 lists servers and
 * child 1 shows the widget's settings. Picking a server fills server and, in settings mode,
 * widgetId, then moves to child 1. On that page the action button saves the WidgetConfig, redraws
 * the widget and returns RESULT_OK. updateInfoText and updateActionButtonText must run after every
 * page change, and server must be set before child 1 is shown.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.gui.dialog.WidgetAddServerDialog;
import me.lormerex.minecraftserverstatuslib.gui.list.ServerAdapter;
import me.lormerex.minecraftserverstatuslib.gui.list.SettingsAdapter;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.server.QueryScheduler;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;
import me.lormerex.minecraftserverstatuslib.server.ServerList;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.widget.BaseWidget;
import me.lormerex.minecraftserverstatuslib.widget.WidgetConfig;
import me.lormerex.minecraftserverstatuslib.widget.WidgetSmall;

public final class WidgetConfigureActivity extends AppCompatActivity
        implements com.github.danielnilsson9.colorpickerview.a.b {


    private static final String LOG_TAG = WidgetConfigureActivity.class.getSimpleName();
    private static final String EXTRA_EDIT_WIDGETS = "me.example.minecraftserverstatuslib.edit_widgets";
    private static final String EXTRA_LAUNCHED_BY_SETTINGS = "me.lormerex.minecraftserverstatuslib.launched_by_settings";


    /**
     * Child 0 is the server list and child 1 the widget settings; performAction, updateInfoText
     * and updateActionButtonText all switch on this index.
     */
    ViewFlipper flipper;
    private TextView infoText;
    private ListView serverList;
    private Button actionButton;
    private ServerAdapter serverAdapter;
    SettingsAdapter settingsAdapter;

    /**
     * In settings mode this stays INVALID_APPWIDGET_ID until a server is picked, and then it is
     * looked up from that server.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Null until onCreate loads it or a list row is picked; child 1 reads its name and id, so it
     * must be non-null there.
     */
    ServerInfo server;

    /**
     * Stays true unless the host reports a provider class other than WidgetSmall.
     */
    private boolean smallWidget = true;
    /**
     * Set when the widget already has a server; the flipper then starts on the settings page, and
     * back leaves the activity.
     */
    private boolean editMode = false;

    boolean launchedBySettings;

    @Override
    public void onBackPressed() {
        // Edit mode has no list page to return to, so back exits; otherwise the settings page goes
        // back to the list and both texts are redrawn for it.
        if (editMode || flipper.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            flipper.showPrevious();
            updateInfoText();
            updateActionButtonText();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays true, which finishes the activity, unless the state names a widget id or settings
        // mode.
        boolean finish = true;

        super.onCreate(savedInstanceState);

        // Set first, so any early finish reports a cancel to the widget host.
        setResult(RESULT_CANCELED);

        UiUtils.lockPortrait(this);

        setContentView(LayoutIds.activity_widget_configuration);

        Bundle extras = getIntent().getExtras();

        // Intent extras, when present, are read instead of the saved state, so the values from
        // onSaveInstanceState are used only when the intent carried none.
        if (extras != null) {
            savedInstanceState = extras;
        }

        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean(EXTRA_EDIT_WIDGETS);

            launchedBySettings = savedInstanceState.getBoolean(EXTRA_LAUNCHED_BY_SETTINGS);

            if (launchedBySettings || savedInstanceState.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                // With no widget id, loadServer skips lookup and
                // server stays null until one is picked from the list.
                widgetId = launchedBySettings ? AppWidgetManager.INVALID_APPWIDGET_ID : savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                loadServer();

                if (server == null) {
                    // Edit mode with no stored server means the widget's config or its server is
                    // gone, so the activity closes and shows a notice.
                    if (editMode) {
                        finish();

                        Toast.makeText(this, StringResources.widget_removed, Toast.LENGTH_LONG).show();

                        return;
                    }
                } else if (!launchedBySettings) {
                    // The widget already has a server, so it is being reconfigured
                    editMode = true;
                }

                if (editMode) {
                    setTitle(StringResources.activity_widget_title_edit);
                } else {
                    setTitle(launchedBySettings
                            ? StringResources.activity_widget_title_edit_all
                            : StringResources.activity_widget_title_add);
                }

                // In settings mode widgetId is invalid here, and any exception, such as one from a
                // null provider info, falls back to the small layout.
                try {
                    AppWidgetProviderInfo info = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);

                    String widgetClass = WidgetSmall.class.getName();

                    smallWidget = info.provider.getClassName().equals(widgetClass);
                } catch (Exception e) {
                    e.printStackTrace();

                    smallWidget = true;
                }

                finish = false;
            }
        }

        if (finish) {
            finish();
        } else {
            setupViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves at once instead of stepping back through the flipper the way
        // onBackPressed does.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The dialog registered under this tag is closed whenever the activity pauses.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("ColorPickerDialog");

        if (dialog != null) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In settings mode the server list is refreshed each time the activity comes back to the
        // foreground.
        if (launchedBySettings) {
            serverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads back.
        outState.putBoolean(EXTRA_EDIT_WIDGETS, editMode);
        outState.putBoolean(EXTRA_LAUNCHED_BY_SETTINGS, launchedBySettings);
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    private void setupViews() {
        if (launchedBySettings) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        flipper = findViewById(ViewIds.widget_flipper);
        actionButton = findViewById(ViewIds.button_action);
        infoText = findViewById(ViewIds.text_info);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction();
            }
        });

        FontHelper.applyFont(infoText, actionButton);

        ListView settingsList = findViewById(ViewIds.list_settings);

        settingsAdapter = new SettingsAdapter(this, smallWidget);

        settingsList.setAdapter(settingsAdapter);
        settingsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                settingsAdapter.onItemClick(position);
            }
        });

        // Only the non-edit modes build the server list, so serverAdapter and serverList stay null
        // in edit mode.
        if (!editMode) {
            TextView emptyText = findViewById(ViewIds.text_list_empty);

            FontHelper.applyFont(emptyText);

            serverList = findViewById(ViewIds.list_servers);

            serverList.setAdapter(serverAdapter = new ServerAdapter(this, launchedBySettings));

            serverList.setOnItemClickListener(serverItemClickListener);

            // There are two empty messages: one for no saved servers at all, one for saved servers
            // that the adapter does not list.
            if (serverAdapter.isEmpty()) {
                if (ServerList.getServers(this).isEmpty()) {
                    emptyText.setText(StringResources.widget_server_list_empty);
                } else {
                    emptyText.setText(editMode
                            ? StringResources.widget_list_empty_2
                            : StringResources.widget_list_empty);
                }
            }

            serverList.setEmptyView(emptyText);
        } else {
            // Editing a single widget skips the server list
            flipper.setDisplayedChild(1);

            applyWidgetIdToSettings();
        }

        updateInfoText();
        updateActionButtonText();
    }

    /**
     * On the list page this opens the add-server dialog. On the settings page it stores the
     * settings under widgetId with the chosen server's id, redraws the widget, returns the id with
     * RESULT_OK and finishes.
     */
    final void performAction() {
        switch (flipper.getDisplayedChild()) {
            case 0:
                WidgetAddServerDialog.display(this);
                break;
            case 1:
                WidgetConfig config = settingsAdapter.getWidgetSettings();

                config.setServerId(server.getId());

                // An existing widget keeps its stored size; only a new one takes the size detected
                // in onCreate. Settings edits existing widgets.
                if (!editMode && !launchedBySettings) {
                    config.setSmall(smallWidget);
                }

                WidgetConfig.save(this, widgetId, config);

                BaseWidget.updateWidget(this, widgetId);

                Intent intent = new Intent();

                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                setResult(RESULT_OK, intent);

                finish();

                // Only a newly added widget gets an immediate query of its server and a scheduled
                // next ping.
                if (!editMode) {
                    QueryScheduler.submit(this, null, server);

                    PingReceiver.scheduleNextPing(this);
                }
                break;
        }
    }

    final void updateInfoText() {
        switch (flipper.getDisplayedChild()) {
            case 0:
                infoText.setText(StringResources.widget_configure_list_description);
                break;
            case 1:
                // The server name is wrapped in gold and reset codes, and ChatFormatter turns
                // those codes into styled text.
                infoText.setText(ChatFormatter.toSpanned(getString(StringResources.widget_configure_settings_description,
                        ChatColor.GOLD + server.getName() + ChatColor.RESET)));
                break;
        }
    }

    final void updateActionButtonText() {
        switch (flipper.getDisplayedChild()) {
            case 0:
                actionButton.setText(StringResources.widget_configure_add);
                break;
            case 1:
                actionButton.setText(editMode
                        ? StringResources.widget_configure_ok_2
                        : StringResources.widget_configure_ok);
                break;
        }
    }

    private void loadServer() {
        // With an invalid id or no stored config, server is left as it was, which is null on first
        // launch.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            WidgetConfig config = WidgetConfig.load(this, widgetId);

            if (config != null) {
                server = ServerList.findServer(this, config.getServerId());
            }
        }
    }

    final void applyWidgetIdToSettings() {
        settingsAdapter.loadWidgetSettings(widgetId);
    }


    /**
     * Marks the tapped row and takes its server; in settings mode it also finds the widget that
     * shows that server. It then moves to the settings page and loads that widget's settings.
     */
    private final OnItemClickListener serverItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ServerAdapter adapter = (ServerAdapter) adapterView.getAdapter();

            adapter.setSelectedPosition(position);

            server = adapter.getSelectedServer();

            if (launchedBySettings) {
                widgetId = BaseWidget.findWidgetId(adapterView.getContext(), server);
            }

            flipper.showNext();

            updateInfoText();
            updateActionButtonText();

            // Runs after widgetId is updated, so the loaded settings belong to the selected widget
            // and not to the one shown before.
            applyWidgetIdToSettings();
        }
    };

    public void onServerAdded() {
        serverAdapter.notifyDataSetChanged();

        // Select the newly added server, which is the last entry. The settings list shows only
        // servers with a widget, so the new server is not in it.
        if (!launchedBySettings)
            serverItemClickListener.onItemClick(serverList, null, serverAdapter.getCount() - 1, 0);
    }


    @Override
    public void a(int dialogId) {
        // No-op
    }

    /**
     * Applies a chosen color to the settings being edited: id 0 sets the background and id 1 the
     * foreground, and other ids are ignored. Notifying the adapter then redraws the settings rows.
     */
    @Override
    public void a(int dialogId, int color) {
        switch (dialogId) {
            case 0:
                settingsAdapter.getWidgetSettings().setBackgroundColor(color);
                settingsAdapter.notifyDataSetChanged();
                break;
            case 1:
                settingsAdapter.getWidgetSettings().setForegroundColor(color);
                settingsAdapter.notifyDataSetChanged();
                break;
        }
    }
}
