/*
 * Reads the terminal's volume-key, shake, sleep, popup, bell, tab and style preferences once, in
 * the constructor, and exposes them through getters. Later preference changes are not seen by an
 * existing instance. Missing keys fall back to defaults such as "Disabled" actions, sensitivity 50
 * and the "Material Light" style.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.SharedPreferences;

import com.valmenex.terminal.KeyEvent2;

public class TerminalPreferences {
    private KeyEvent2 volumeUpAction;
    private KeyEvent2 volumeDownAction;
    private KeyEvent2 shakeAction;
    private double shakeSensitivity;
    private boolean preventSleeping;
    private String tabsMode;
    private String styleName;
    private boolean popupEnabled;
    /**
     * These false initial values are always overwritten in the constructor, where the default for
     * a missing key is true.
     */
    private boolean bellEnabled = false;
    private boolean bellVibration = false;
    private boolean bellSound = false;

    public TerminalPreferences(SharedPreferences preferences) {
        volumeUpAction = new KeyEvent2(preferences.getString("volumeUp", "Disabled"));
        volumeDownAction = new KeyEvent2(preferences.getString("volumeDown", "Disabled"));
        shakeAction = new KeyEvent2(preferences.getString("shake_action", "Disabled"));
        // Read as an int into a double so the division below is floating-point; settings below 1
        // are raised to 1.
        double value = preferences.getInt("shake_sensitivity", 50);
        if (value < 1) {
            value = 1;
        }

        // Maps the setting to a value that falls as the setting rises. Setting 1 gives 120/100 ×
        // 5.4 = 6.48, the default 50 gives 71/100 × 5.4 = 3.834, and 100 gives 1.134.
        value = (101 - value + 20) / 100 * 5.4d;

        this.shakeSensitivity = value;
        this.preventSleeping = preferences.getBoolean("preventSleeping", false);
        this.popupEnabled = preferences.getBoolean("additional_popup_showing_settings", true);
        this.bellEnabled = preferences.getBoolean("bell_settings", true);
        this.bellVibration = preferences.getBoolean("bell_vibration", true);
        this.bellSound = preferences.getBoolean("bell_sound", true);
        this.tabsMode = preferences.getString("terminal_tabs_settings", "show_always");
        this.styleName = preferences.getString("terminal_style_setting", "Material Light");
    }

    public KeyEvent2 getVolumeUpAction() {
        return volumeUpAction;
    }

    public KeyEvent2 getVolumeDownAction() {
        return volumeDownAction;
    }

    public KeyEvent2 getShakeAction() {
        return shakeAction;
    }

    public double getShakeSensitivity() {
        return shakeSensitivity;
    }

    public boolean isPreventSleeping() {
        return preventSleeping;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public boolean isBellEnabled() {
        return bellEnabled;
    }

    public boolean isBellVibration() {
        return bellVibration;
    }

    public String getStyleName() {
        return styleName;
    }
}
