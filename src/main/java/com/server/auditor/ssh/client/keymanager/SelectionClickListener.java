/*
 * Keeps the shared selected list in step with the chooser's checkboxes. Checking item which adds
 * paths.get(which), and unchecking removes one occurrence of it, so the OK listener always sees
 * the current selection.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;

import java.util.List;

final class SelectionClickListener implements DialogInterface.OnMultiChoiceClickListener {
    private final List selected;
    private final List paths;

    private SelectionClickListener(List selected, List paths) {
        this.selected = selected;
        this.paths = paths;
    }

    public static DialogInterface.OnMultiChoiceClickListener create(List selected, List paths) {
        return new SelectionClickListener(selected, paths);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            selected.add(paths.get(which));
        } else if (selected.contains(paths.get(which))) {
            selected.remove(paths.get(which));
        }
    }
}
