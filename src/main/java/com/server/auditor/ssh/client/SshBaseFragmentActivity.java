package com.server.auditor.ssh.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.util.AppUtils;

/**
 * Base of the app's own screens: key events go to handleKeyEvent first.
 */
public abstract class SshBaseFragmentActivity extends AppCompatActivity {

    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can read preferences only once this onCreate has run; before that it is null.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns true when the screen used the key event; the base uses none.
     */
    protected boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key the screen handles stops here, so the activity's own dispatch and the focused view
        // never see it.
        return handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    public boolean isNetworkConnected() {
        return AppUtils.isNetworkConnected(this);
    }
}
