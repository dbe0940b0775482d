/*
 * Wires up the connection settings screen. setup looks up each preference in the category, fills
 * its summary from stored values and registers this object as its click or change listener. Clicks
 * on the two seconds-based items open an EditTextPreferenceDialog, and that dialog reports back
 * through onPreferenceChange. onPreferenceChange matches the preference by reference, applies the
 * new value and reports it to analytics. It always returns false, so Android does not apply the
 * value itself: each branch sets it directly or leaves it to validateIntegerPreference.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.InputType;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.settings.EditTextPreferenceDialog;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public class ConnectionPreferences extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Filled by setup; until then these are null, so no callback branch that compares against them
     * can match.
     */
    private Preference keepAliveIntervalPreference;
    private EditTextPreference keepAliveMaxCountPreference;
    private Preference sshTimeoutPreference;
    private ListPreference compressionLevelPreference;
    private ListPreference backgroundTimeoutPreference;
    private CheckBoxPreference detectOsPreference;
    private CheckBoxPreference parseHistoryPreference;

    public ConnectionPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupKeepAliveIntervalPreference() {
        keepAliveIntervalPreference = findPreference(R.string.settings_key_keep_alive_interval);
        // The summary reads the stored string under "keep_alive_interval", falls back to "60" when
        // it is absent, and fills it into the seconds format.
        keepAliveIntervalPreference.setSummary(String.format(context.getString(R.string.settings_summary_format_seconds), preferences.getString("keep_alive_interval",
                String.valueOf(60))));
        // Only a click listener is attached here; value changes arrive later through the dialog
        // that onPreferenceClick opens and points at this object.
        keepAliveIntervalPreference.setOnPreferenceClickListener(this);
    }

    private void setupKeepAliveMaxCountPreference() {
        keepAliveMaxCountPreference = (EditTextPreference) findPreference(R.string.settings_key_keep_alive_max_count);
        keepAliveMaxCountPreference.setSummary(preferences.getString("keep_alive_max_count", String.valueOf(1)));
        // TYPE_CLASS_NUMBER limits the edit field to a numeric keyboard, which supports the
        // integer validation done in onPreferenceChange.
        keepAliveMaxCountPreference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        keepAliveMaxCountPreference.setOnPreferenceClickListener(this);
        // Clicks go to bindEditText with 1, and changes go to validateIntegerPreference with a
        // minimum of 1.
        keepAliveMaxCountPreference.setOnPreferenceChangeListener(this);
    }

    private void setupSshTimeoutPreference() {
        sshTimeoutPreference = findPreference(R.string.settings_key_ssh_connection_timeout);
        sshTimeoutPreference.setSummary(String.format(context.getString(R.string.settings_summary_format_seconds), preferences.getString("ssh_connection_timeout",
                String.valueOf(60))));
        sshTimeoutPreference.setOnPreferenceClickListener(this);
    }

    private void setupCompressionLevelPreference() {
        compressionLevelPreference = (ListPreference) findPreference(R.string.settings_key_compression_level);
        // updateSummary runs before the listener is attached, so the summary shows the stored
        // entry when the screen opens.
        updateSummary(compressionLevelPreference);
        compressionLevelPreference.setOnPreferenceChangeListener(this);
    }

    private void setupDetectOsPreference() {
        detectOsPreference = (CheckBoxPreference) findPreference(R.string.settings_key_detect_os);
        detectOsPreference.setOnPreferenceChangeListener(this);
    }

    private void setupParseHistoryPreference() {
        parseHistoryPreference = (CheckBoxPreference) findPreference(R.string.settings_key_parse_history);
        parseHistoryPreference.setOnPreferenceClickListener(this);
        // Parse history stays in the category only in pro mode; otherwise it is removed, although
        // its click listener was already attached.
        if (AppSession.getInstance().isProMode()) {
            category.addPreference(parseHistoryPreference);
        } else {
            category.removePreference(parseHistoryPreference);
        }
    }

    private void setupBackgroundTimeoutPreference()  {
        backgroundTimeoutPreference = (ListPreference) findPreference(R.string.settings_key_background_timeout);
        updateSummary(backgroundTimeoutPreference);
        backgroundTimeoutPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void setup() {
        setupKeepAliveIntervalPreference();
        setupKeepAliveMaxCountPreference();
        setupSshTimeoutPreference();
        setupCompressionLevelPreference();
        setupDetectOsPreference();
        setupParseHistoryPreference();
        setupBackgroundTimeoutPreference();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference == keepAliveIntervalPreference) {
            // The lower bound here is 0, while the other two integer items use 1. Analytics is
            // sent only when validation passes, with the seconds value turned into milliseconds:
            // for example "45" gives 45000.
            if (validateIntegerPreference(keepAliveIntervalPreference, o, 0, Integer.MAX_VALUE, R.string.settings_summary_format_seconds)) {
                AnalyticsTracker.getInstance().sendTiming("Settings", formatChangedSummary(preference.getTitle().toString()) , Long.valueOf((String) o) * 1000);
            }
        } else if (preference == keepAliveMaxCountPreference) {
            if (validateIntegerPreference(keepAliveMaxCountPreference, o, 1, Integer.MAX_VALUE, R.string.settings_summary_default)) {
                // The raw count goes out as the label and the timing value is 0.
                AnalyticsTracker.getInstance().sendTimingLabelled("Settings",  formatChangedSummary(preference.getTitle().toString()) , String.valueOf(o), 0);
            }
        } else if (preference == sshTimeoutPreference) {
            // Same as the keep-alive interval, but the lower bound is 1.
            if (validateIntegerPreference(sshTimeoutPreference, o, 1, Integer.MAX_VALUE, R.string.settings_summary_format_seconds)) {
                AnalyticsTracker.getInstance().sendTiming("Settings",  formatChangedSummary(preference.getTitle().toString()) , Long.valueOf((String) o) * 1000);
            }
        } else if (preference == compressionLevelPreference) {
            // The value is written to preferences and set on the list by hand, because returning
            // false stops Android from storing it. getEntry then yields the display label for the
            // new value, and that label becomes the summary.
            preferences.edit().putString(preference.getKey(), (String) o).apply();
            ((ListPreference) preference).setValue((String) o);
            preference.setSummary(((ListPreference) preference).getEntry());
            trackSetting(compressionLevelPreference.getTitle().toString(), compressionLevelPreference.getEntry().toString());
        } else if (preference == detectOsPreference) {
            // The checkbox is applied by hand for the same reason as above.
            detectOsPreference.setChecked((Boolean) o);
            trackToggle(preference.getTitle().toString(), (Boolean) o);
        } else if (preference == backgroundTimeoutPreference) {
            preferences.edit().putString(preference.getKey(), (String) o).apply();
            ((ListPreference) preference).setValue((String) o);
            preference.setSummary(((ListPreference) preference).getEntry());
            // There is no validation step, so every entry value of this list must be a numeric
            // string; otherwise Long.valueOf throws NumberFormatException. The value counts as
            // seconds and is sent multiplied by 1000.
            AnalyticsTracker.getInstance().sendTiming("Settings",  formatChangedSummary(preference.getTitle().toString()) , Long.valueOf((String) o) * 1000);
        }
        // Returning false in every case means the framework never stores the value; each branch
        // above does that itself.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == keepAliveIntervalPreference || preference == sshTimeoutPreference) {
            // Both seconds-based items share one dialog type, labelled in seconds; its result
            // comes back to this object's onPreferenceChange.
            EditTextPreferenceDialog editTextPreferenceDialog = new EditTextPreferenceDialog(context, preference, R.string.settings_seconds,
                    1, Integer.MAX_VALUE, 60);
            editTextPreferenceDialog.setOnPreferenceChangeListener(this);
            editTextPreferenceDialog.show();
        } else if (preference == keepAliveMaxCountPreference) {
           // The max count uses the preference's own edit text dialog, prepared by bindEditText
           // with 1.
           bindEditText(keepAliveMaxCountPreference, 1);
        }
        return false;
    }


}
