/*
 * Decides whether a key event carries the modifier combination selected in the terminal hotkey
 * setting. The stored setting value is looked up in a string-array resource, and its position
 * chooses which modifiers must be held.
 */
package com.server.auditor.ssh.client.util;

import android.content.Context;
import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.Arrays;

public class TerminalHotkeys {

    public static boolean matchesHotkey(KeyEvent ev) {
        Context context = TermiusApplication.getAppContext();
        String hotkeysKey = context.getString(R.string.settings_key_hotkeys_settings);
        String defaultHotkeys = context.getString(R.string.settings_hotkeys_default_value);
        String hotkeysValue = (AppComponent.getInstance().getPreferences()).getString(hotkeysKey, defaultHotkeys);
        // indexOf gives -1 when the stored value is not in the array, and that falls to the
        // default case.
        int index = Arrays.asList(context.getResources()
                .getStringArray(R.array.terminal_hotkeys_setting_value)).indexOf(hotkeysValue);
        // Position 1 needs Ctrl alone and position 2 needs Ctrl with Shift, Alt released in both;
        // any other position, including 0 and -1, never matches.
        switch (index) {
            case 1:
                return ev.isCtrlPressed() && !ev.isShiftPressed() && !ev.isAltPressed();
            case 2:
                return ev.isCtrlPressed() && ev.isShiftPressed() && !ev.isAltPressed();
            default:
                return false;
        }
    }

}
