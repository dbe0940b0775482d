/*
 * Forwards seek-bar progress to PinCodePreferences by reading its package-private timeOptions and
 * pinCodeTimerPreference, so PinCodePreferences.setup must have run first.
 */
package com.server.auditor.ssh.client.preferences;

import com.mnm.seekbarpreference.a_2;

final class PinCodeTimerListener implements a_2 {

    private final PinCodePreferences pinCodePreferences;

    private PinCodeTimerListener(PinCodePreferences pinCodePreferences) {
        this.pinCodePreferences = pinCodePreferences;
    }

    public static a_2 create(PinCodePreferences pinCodePreferences) {
        return new PinCodeTimerListener(pinCodePreferences);
    }

    @Override
    public void a(int progress) {
        // progress is used directly as an index into timeOptions, so it must lie within that
        // array's bounds.
        pinCodePreferences.pinCodeTimerPreference.c(pinCodePreferences.timeOptions[progress]);
        pinCodePreferences.updateTimerSummary(progress);
    }
}
