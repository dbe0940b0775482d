/*
 * Forwards a click on one suggestion row to the table's row listener, using the row index fixed at
 * creation; the listener is read at click time, and a null listener is ignored.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {


    private final int row;
    private final SuggestionTable table;

    private ItemClickListener(SuggestionTable table, int row) {
        this.table = table;
        this.row = row;
    }

    public static View.OnClickListener create(SuggestionTable table, int row) {
        return new ItemClickListener(table, row);
    }

    @Override
    public void onClick(View view) {
        if (table.listener != null) {
            table.listener.onRowClick(row);
        }
    }
}
