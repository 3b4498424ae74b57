/*
 * Builds the settings screen from the preferences XML and sends its change and click events to the
 * hosting SettingsActivity, which must implement both listener types. The summary of the
 * app-version entry is filled from a formatted version string.
 */
package me.lormerex.minecraftserverstatuslib.gui.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.XmlResources;

public final class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(XmlResources.preferences);

        // This cast throws if any other activity hosts the fragment.
        SettingsActivity activity = (SettingsActivity) getActivity();

        findPreference("enable_query").setOnPreferenceChangeListener(activity);

        findPreference("notifications_widgets").setOnPreferenceClickListener(activity);

        findPreference("about_help").setOnPreferenceClickListener(activity);
        findPreference("about_licenses").setOnPreferenceClickListener(activity);
        findPreference("about_app").setOnPreferenceClickListener(activity);

        findPreference("about_app").setSummary(getString(
                StringResources.app_version_format, getString(StringResources.app_version)));
    }
}
