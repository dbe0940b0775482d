/*
 * Relays each shared-preference change to a static handler on the fragment, passing along the
 * fragment held since creation, the preferences object and the key that changed.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final UserProfileFragment fragment;

    private PreferenceChangeListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so instances come only from this factory, which returns the
     * plain listener interface.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener create(UserProfileFragment fragment) {
        return new PreferenceChangeListener(fragment);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        UserProfileFragment.onPreferenceChanged(fragment, sharedPreferences, key);
    }
}
