/*
 * Shows the preference screen from R.xml.settings and keeps the Settings instance in step with it:
 * onCreate obtains the instance before the screen loads, each onPause copies four switches from
 * the default shared preferences into Settings and writes it back, and onDestroy releases the
 * instance.
 */
package net.zenlarel.scutgPen.IM;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/** 设置页面: the preferences are handed to Settings, and saved, when the screen is left. */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.getInstance(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Each read falls back to the value Settings already holds, so a key that was never stored
		// leaves the setting unchanged.
		Settings.setKeySound(pref.getBoolean(getString(R.string.setting_sound_key), Settings.getKeySound()));
		Settings.setVibrate(pref.getBoolean(getString(R.string.setting_vibrate_key), Settings.getVibrate()));
		Settings.setLenovo(pref.getBoolean(getString(R.string.setting_lenovo_key), Settings.getLenovo()));
		Settings.setPanelTarget(pref.getBoolean(getString(R.string.setting_panel_range_key), Settings.getPanelTarget()));
		Settings.updateCustomSetValue();
		Settings.writeBack();
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, so the activity's own teardown runs last.
		Settings.releaseInstance();
		super.onDestroy();
	}
}
