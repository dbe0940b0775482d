/*
 * Loads the shortcuts-train records once, at construction, and flattens each record's shortcut
 * array into a single list in record order.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutsCollector {

    private ShortcutsTrainDBAdapter shortcutsAdapter;
    private List<String> shortcuts;

    public ShortcutsCollector() {
        shortcutsAdapter = AppComponent.getInstance().getShortcutsTrainDBAdapter();
        shortcuts = new ArrayList<>();
        // Each record's array is appended in turn and duplicates are kept; for example, records
        // [a,b] and [b] give [a,b,b].
        for (ShortcutsTrainDBModel i : shortcutsAdapter.getItemList(null)) {
            shortcuts.addAll(Arrays.asList(i.getShortcuts()));
        }
    }

    /**
     * Returns the internal list itself rather than a copy, so callers see the same list the
     * constructor filled.
     */
    public List<String> getShortcuts() {
        return shortcuts;
    }

}
