/*
 * Shows whether two-factor sign-in is on by reading the boolean preference
 * "settings_two_factor_enabled", and on a tap starts the matching flow: disabling when it is on,
 * registration when it is off. The controller's state listener writes the new value to the same
 * preference and refreshes the label, so the label changes only after the server accepts a
 * request. Every constructor goes through init, so the layout is built the same way from code or
 * XML.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public class UserPfofile2faLayout extends LinearLayout {

    private TextView statusView;
    private TwoFactorController controller;
    private SharedPreferences preferences;

    public UserPfofile2faLayout(Context context) {
        super(context);
        init(context);
    }

    public UserPfofile2faLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserPfofile2faLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Preferences and the controller are set up before inflation because updateStatus and the
     * click listener read them. The layout is inflated into this view as its parent, so root is
     * this layout itself.
     */
    private void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        controller = new TwoFactorController(context);
        controller.setStateListener(new TwoFactorController.StateListener() {
            @Override
            public void onTwoFactorChanged(boolean enabled) {
                // apply writes to disk in the background but updates the in-memory value at once,
                // so updateStatus right after reads the new state.
                preferences.edit()
                        .putBoolean("settings_two_factor_enabled", enabled)
                        .apply();
                updateStatus();
            }
        });
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_user_profile_2fa, this);
        statusView = (TextView) root.findViewById(R.id.user_2fa_status);
        StatusToggleClickListener clickListener = new StatusToggleClickListener();
        // The row and the status text share one listener, so a tap on either starts the same flow.
        root.setOnClickListener(clickListener);
        statusView.setOnClickListener(clickListener);
        updateStatus();
    }

    /**
     * A missing key reads as false and shows the disabled text.
     */
    public void updateStatus() {
        boolean enabled = preferences.getBoolean("settings_two_factor_enabled", false);
        if (enabled) {
            statusView.setText(R.string.two_factor_auth_enabled);
        } else {
            statusView.setText(R.string.two_factor_auth_disabled);
        }
    }

    private class StatusToggleClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Decides from the stored preference at tap time, not from the label's text.
            boolean enabled = preferences.getBoolean("settings_two_factor_enabled", false);
            if (enabled) {
                controller.disableTwoFactor();
            } else {
                controller.startRegistration();
            }
        }
    }

}
