/*
 * Shows the settings fragment inside a PreferenceActivity and passes content-view, menu, action
 * bar, title and lifecycle calls to an AppCompatDelegate, so the screen gets a support action bar.
 * Preference clicks open dialogs or the widget configuration screen. Change checks hold back
 * turning on "enable_query" until checkEnableQuery confirms it. A shared-preference listener is
 * registered in onResume and removed in onPause. While the screen is resumed, it reschedules the
 * next ping when the wakelock setting changes.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.gui.dialog.AboutDialog;
import me.lormerex.minecraftserverstatuslib.gui.dialog.HelpDialog;
import me.lormerex.minecraftserverstatuslib.gui.dialog.LicensesDialog;
import me.lormerex.minecraftserverstatuslib.gui.dialog.QueryNoticeDialog;
import me.lormerex.minecraftserverstatuslib.gui.util.UiUtils;
import me.lormerex.minecraftserverstatuslib.service.PingReceiver;
import me.lormerex.minecraftserverstatuslib.widget.BaseWidget;

public final class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Created lazily by getDelegate with no callback. Every override below reaches the delegate
	 * through getDelegate, never this field directly.
	 */
	private AppCompatDelegate delegate;

	private AppCompatDelegate getDelegate() {
		if (delegate == null) {
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}

	/**
	 * Finds the fragment by the tag it was given in onCreate. setChecked does not go through the
	 * change listener, so onPreferenceChange does not show the notice again. If the fragment or
	 * preference is absent, this throws.
	 */
	public void checkEnableQuery() {
		TwoStatePreference queryPreference = (TwoStatePreference) ((SettingsFragment)getFragmentManager().
				findFragmentByTag(SettingsFragment.class.getSimpleName())).findPreference("enable_query");
		queryPreference.setChecked(true);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	public ActionBar getActionBarCompat() {
		return getDelegate().getSupportActionBar();
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppCompat needs the view factory and the delegate's onCreate to run before
		// super.onCreate. The support action bar used on the next lines exists only after that.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		getActionBarCompat().setDisplayHomeAsUpEnabled(true);
		// The simple class name used as the tag is how checkEnableQuery finds this fragment later.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(),
				SettingsFragment.class.getSimpleName()).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal;
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			returnVal = true;
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so onSharedPreferenceChanged runs only while
		// the screen is resumed.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects the change, so the preference keeps its old value. Only turning
		// on enable_query is rejected. Every other key and value is accepted.
		boolean returnVal = false;
		switch (preference.getKey()) {
		case "enable_query" :
			if (newValue instanceof Boolean && (boolean)newValue) {
				// Enabling shows a notice instead of accepting the change
				QueryNoticeDialog.display(this);
				break;
			}
			// Disabling falls through and is accepted
		default :
			returnVal = true;
			break;
		}
		return returnVal;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for the four keys handled here. Any other key returns false, so the
		// framework treats the click as not handled.
		boolean returnVal = true;
		switch (preference.getKey()) {
		case "about_app" :
			AboutDialog.open(this);
			break;
		case "about_licenses" :
			LicensesDialog.open(this);
			break;
		case "about_help" :
			HelpDialog.open(this);
			break;
		case "notifications_widgets" :
			// With no widget placed, only a toast is shown. The extra marks the configure screen
			// as opened from settings.
			if (BaseWidget.hasAnyWidget(this)) {
				Intent intent = new Intent(this, WidgetConfigureActivity.class);
				intent.putExtra("me.lormerex.minecraftserverstatuslib.launched_by_settings", true);
				startActivity(intent);
			} else {
				UiUtils.showToast(this, StringResources.pref_widgets_empty);
			}
			break;
		default :
			returnVal = false;
			break;
		}
		return returnVal;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored. Rescheduling applies the new wakelock choice to the next ping.
		if ("notifications_wakelock".equals(key)) {
			PingReceiver.scheduleNextPing(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Forwards the title so the support action bar shows it, not just the framework title.
		getDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}
}
