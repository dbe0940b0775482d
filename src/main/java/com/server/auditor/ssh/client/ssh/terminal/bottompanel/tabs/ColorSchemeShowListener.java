/*
 * Wires the color scheme dialog's Reset button and grid once the dialog is on screen, because an
 * AlertDialog's buttons can only be fetched after it is shown. The neutral button gets a
 * ColorSchemeApplyListener and the grid gets a ColorSchemeItemClickListener. Both receive the same
 * adapter, connection, session, view and button, so they act on one shared selection state.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.GridView;

import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;

final class ColorSchemeShowListener implements DialogInterface.OnShowListener {

    private final ColorSchemeAdapter adapter;
    private final String scheme;
    private final Connection connection;
    private final TerminalSession session;
    private final TerminalView terminalView;
    private final GridView gridView;

    private ColorSchemeShowListener(ColorSchemeAdapter adapter, String scheme,
                                    Connection connection, TerminalSession session,
                                    TerminalView terminalView, GridView gridView) {
        this.adapter = adapter;
        this.scheme = scheme;
        this.connection = connection;
        this.session = session;
        this.terminalView = terminalView;
        this.gridView = gridView;
    }

    public static DialogInterface.OnShowListener create(ColorSchemeAdapter adapter,
                                                         String scheme, Connection connection,
                                                         TerminalSession session, TerminalView terminalView,
                                                        GridView gridView) {
        return new ColorSchemeShowListener(adapter, scheme, connection, session, terminalView, gridView);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Despite its name, negativeButton holds the neutral (Reset) button; setting its click
        // listener directly replaces the builder's handling, so pressing it no longer closes the
        // dialog.
        final Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
        negativeButton.setOnClickListener(ColorSchemeApplyListener.create(adapter, scheme, connection, session, terminalView, negativeButton));
        // Nothing has changed when the dialog opens, so Reset starts disabled.
        negativeButton.setEnabled(false);
        // scheme is passed as originalScheme, so the item listener can compare each pick against
        // it.
        gridView.setOnItemClickListener(ColorSchemeItemClickListener.create(adapter, connection, session, terminalView, negativeButton, scheme));
    }
}
