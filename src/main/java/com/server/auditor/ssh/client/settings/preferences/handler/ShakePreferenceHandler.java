/*
 * When setup runs, adds two preferences to the shake category. The first is a list made by
 * VolumePreferenceHandler.createKeyActionPreference, so shaking offers the same choices as the
 * volume keys. The second is a seek bar. Each change is passed to trackSetting with the
 * preference's title and the new value, and is then accepted.
 */
package com.server.auditor.ssh.client.settings.preferences.handler;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.mnm.seekbarpreference.SeekBarPreference;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;

/**
 * Shake category: the action that shaking the device sends to the terminal ("shake_action") and
 * the shake sensitivity from 1 to 100 ("shake_sensitivity"), as TerminalPreferences reads them.
 */
public class ShakePreferenceHandler extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener {

    public ShakePreferenceHandler(Context context, PreferenceCategory category) {
        super(context, category);
    }

    @Override
    protected void setup() {
        ListPreference action = VolumePreferenceHandler.createKeyActionPreference(
                context, "shake_action", R.string.shake_action);
        category.addPreference(action);
        action.setOnPreferenceChangeListener(this);

        SeekBarPreference sensitivity = new SeekBarPreference(context, null);
        sensitivity.setKey("shake_sensitivity");
        sensitivity.setTitle(R.string.shake_sensitivity);
        // Starts in the middle of the 1 to 100 range until the user moves it.
        sensitivity.setDefaultValue(50);
        sensitivity.setMinValue(1);
        sensitivity.setMaxValue(100);
        sensitivity.setMinText(context.getString(R.string.low));
        sensitivity.setMaxText(context.getString(R.string.high));
        category.addPreference(sensitivity);
        sensitivity.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // String.valueOf turns the new value into text whatever its type, so the same listener
        // serves both the list and the seek bar.
        trackSetting(preference.getTitle().toString(), String.valueOf(o));
        return true;
    }
}
