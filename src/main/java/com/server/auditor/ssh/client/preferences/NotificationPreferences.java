/*
 * Reacts to the two notification checkboxes. Every change is logged with trackToggle and applied
 * by hand, because onPreferenceChange returns false. A change to the main toggle also unchecks the
 * expanded toggle, enables it only while the main one is on, and shows or hides the session
 * notification through SessionManager.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;

public class NotificationPreferences extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference notificationPreference;
    private CheckBoxPreference expandedNotificationPreference;

    public NotificationPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupNotificationPreference() {
        this.notificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_notification);
        notificationPreference.setOnPreferenceChangeListener(this);
    }

    private void setupExpandedNotificationPreference() {
        this.expandedNotificationPreference = (CheckBoxPreference) findPreference(R.string.settings_key_expanded_notification);
        expandedNotificationPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public void setup() {
        setupNotificationPreference();
        setupExpandedNotificationPreference();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        trackToggle(preference.getTitle().toString(), (Boolean) o);
        ((CheckBoxPreference) preference).setChecked((Boolean) o);
        if (preference == notificationPreference) {
            // This happens in both directions. For example, turning the main toggle on leaves the
            // expanded toggle unchecked but enabled, and turning it off leaves it unchecked and
            // disabled.
            expandedNotificationPreference.setChecked(false);
            expandedNotificationPreference.setEnabled((Boolean) o);
            if ((Boolean) o) {
                SessionManager.getInstance().showNotification();
            } else {
                SessionManager.getInstance().hideNotification();
            }

        }
        return false;
    }
}
