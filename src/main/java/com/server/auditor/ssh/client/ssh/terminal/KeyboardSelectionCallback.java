/*
 * Connects a key selection popup to the activity's status listener. When an index is picked, it
 * calls openLink with that index and the item list given at creation. The list is held by
 * reference, so changes the creator makes to it before a selection arrives are seen by openLink.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup.KeySelectionPopup;

import java.util.ArrayList;

final class KeyboardSelectionCallback implements KeySelectionPopup.OnKeySelectedListener {
    private final TerminalActivity.StatusListener owner;

    private final ArrayList items;

    private KeyboardSelectionCallback(TerminalActivity.StatusListener owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    public static KeySelectionPopup.OnKeySelectedListener create(TerminalActivity.StatusListener owner, ArrayList items) {
        return new KeyboardSelectionCallback(owner, items);
    }

    @Override
    public void onKeySelected(int i) {
        owner.openLink(items, i);
    }
}
