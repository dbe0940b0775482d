/*
 * Forwards a font size chosen in the picker to the activity's onFontSizeSelected. The constructor
 * is private, so instances come only from create.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class FontSizeListener implements FontSizePicker.OnFontSizeSelectedListener {
    private final TerminalActivity activity;

    private FontSizeListener(TerminalActivity terminalActivity) {
        this.activity = terminalActivity;
    }

    public static FontSizePicker.OnFontSizeSelectedListener create(TerminalActivity terminalActivity) {
        return new FontSizeListener(terminalActivity);
    }

    @Override
    public void onFontSizeSelected(int point) {
        activity.onFontSizeSelected(point);
    }
}
