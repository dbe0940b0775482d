/*
 * Builds an alert dialog with three checkboxes for bell settings: a master switch plus vibration
 * and sound options. createDialog inflates the layout, wires OK and Cancel, binds the checkboxes
 * and then loads the stored values from default shared preferences. The checkbox listeners keep
 * the three flag fields in step with the boxes. Pressing OK hands those flags to the listener
 * given to setCallback, Cancel does nothing, and this class never writes the preferences back.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.server.auditor.ssh.client.R;

public class BellSettingsDialog {
    private Context context;

    private CheckBox enabledCheckBox;
    private CheckBox vibrationCheckBox;
    private CheckBox soundCheckBox;

    private BellSettingsListener callback;

    /**
     * Working copies of the three settings. They start false and change only through the checkbox
     * listeners, so they hold exactly what OK reports.
     */
    private boolean bellEnabled = false;
    private boolean vibrationEnabled = false;
    private boolean soundEnabled = false;

    private LayoutInflater inflater;


    /**
     * Called once per OK press with the flag values current at that moment.
     */
    public interface BellSettingsListener {
        void onSettingsChanged(boolean enabled, boolean vibration, boolean sound);

    }

    private SharedPreferences preferences;

    public BellSettingsDialog(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setupButtons(AlertDialog.Builder builder) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // callback is used here without a check, so setCallback must have been
                        // called before the user can press OK.
                        callback.onSettingsChanged(bellEnabled, vibrationEnabled, soundEnabled);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            }
        };

        builder.setPositiveButton(R.string.ok, buttonListener);
        builder.setNegativeButton(R.string.cancel, buttonListener);
    }

    private void bindViews(View v) {
        enabledCheckBox = (CheckBox) v.findViewById(R.id.checkBoxForEnabled);
        vibrationCheckBox = (CheckBox) v.findViewById(R.id.checkBoxForVibration);
        soundCheckBox = (CheckBox) v.findViewById(R.id.checkBoxForSound);

        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                bellEnabled = b;
                // Turning the master switch off only greys out the two options and doesn't uncheck
                // them. Their checked state is re-read here and reported unchanged.
                vibrationCheckBox.setEnabled(b);
                soundCheckBox.setEnabled(b);
                vibrationEnabled = vibrationCheckBox.isChecked();
                soundEnabled = soundCheckBox.isChecked();
            }
        });

        vibrationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                vibrationEnabled = b;
            }
        });

        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                soundEnabled = b;
            }
        });
    }

    private void loadSettings() {
        // Each key defaults to true, so with nothing stored the dialog opens with every box
        // checked and enabled.
        boolean enabled = preferences.getBoolean("bell_settings", true);
        boolean vibration = preferences.getBoolean("bell_vibration", true);
        boolean sound = preferences.getBoolean("bell_sound", true);

        // setChecked notifies the listeners attached in bindViews when the state actually changes,
        // which is how the flag fields take the stored values. This is why bindViews must run
        // before loadSettings.
        enabledCheckBox.setChecked(enabled);
        // The enabled state is also set directly, because the master listener doesn't fire if the
        // box already had the stored state.
        vibrationCheckBox.setEnabled(enabled);
        soundCheckBox.setEnabled(enabled);
        vibrationCheckBox.setChecked(vibration);
        soundCheckBox.setChecked(sound);
    }

    public AlertDialog createDialog() {
        AlertDialog.Builder bellDialogBuilder = new AlertDialog.Builder(context);
        View v = inflater.inflate(R.layout.bell_settings_dialog, null);
        setupButtons(bellDialogBuilder);
        bindViews(v);
        // Order matters here: buttons, then views, then stored values. loadSettings dereferences
        // the checkboxes that bindViews assigns.
        loadSettings();
        bellDialogBuilder.setView(v);
        bellDialogBuilder.setTitle(context.getString(R.string.bell_title));
        AlertDialog dialog = bellDialogBuilder.create();
        return dialog;
    }

    public void setCallback(BellSettingsListener callback) {
        this.callback = callback;
    }
}
