/*
 * Hands each item clicked in the first popup menu to SshKeyGenActivity.handleFirstMenuItemClick
 * with the captured activity. That handler's boolean result is returned as-is to tell PopupMenu
 * whether the click was consumed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class SshKeyGenFirstMenuListener implements PopupMenu.OnMenuItemClickListener {

    private final SshKeyGenActivity activity;

    private SshKeyGenFirstMenuListener(SshKeyGenActivity activity) {
        this.activity = activity;
    }

    public static PopupMenu.OnMenuItemClickListener create(SshKeyGenActivity activity) {
        return new SshKeyGenFirstMenuListener(activity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return SshKeyGenActivity.handleFirstMenuItemClick(activity, item);
    }
}
