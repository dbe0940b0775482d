package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup.KeySelectionPopup;

import java.util.ArrayList;

/**
 * Passes the selected index on together with the captured item list. The index refers to a
 * position in that list.
 */
final class KeyboardSelectionCallback implements KeySelectionPopup.OnKeySelectedListener {
    private final TerminalActivity$6 owner;

    private final ArrayList items;

    private KeyboardSelectionCallback(TerminalActivity$6 owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    public static KeySelectionPopup.OnKeySelectedListener create(TerminalActivity$6 owner, ArrayList items) {
        return new KeyboardSelectionCallback(owner, items);
    }

    @Override
    public void onKeySelected(int i) {
        TerminalActivity$6.access$2200(owner, items, i);
    }
}
