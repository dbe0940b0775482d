/*
 * Click handler for the color scheme dialog's Reset button, restoring the scheme the connection
 * had when the dialog opened. It runs the same steps as the grid's item listener: highlight the
 * grid cell, store the scheme on the connection, push it to the session's emulator and redraw the
 * terminal, so the change shows at once.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.view.View;
import android.widget.Button;

import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;

final class ColorSchemeApplyListener implements View.OnClickListener {

    private final ColorSchemeAdapter adapter;
    private final String scheme;
    private final Connection connection;
    private final TerminalSession session;
    private final TerminalView terminalView;
    private final Button button;

    private ColorSchemeApplyListener(ColorSchemeAdapter adapter, String scheme, Connection connection,
                                     TerminalSession session, TerminalView terminalView, Button button) {
        this.adapter = adapter;
        this.scheme = scheme;
        this.connection = connection;
        this.session = session;
        this.terminalView = terminalView;
        this.button = button;
    }

    public static View.OnClickListener create(ColorSchemeAdapter adapter,
                                              String scheme, Connection connection,
                                              TerminalSession session, TerminalView terminalView, Button button) {
        return new ColorSchemeApplyListener(adapter, scheme, connection, session, terminalView, button);
    }

    @Override
    public void onClick(View v) {
        // If the stored scheme is not in schemeNames, indexOf yields -1 and that value is passed
        // on as the selected position.
        adapter.setSelectedPosition(ColorSchemes.schemeNames.indexOf(scheme));
        connection.setColorScheme(scheme);
        ColorScheme colorScheme = ColorSchemes.getScheme(connection.getColorScheme());
        session.getEmulator().setColorScheme(colorScheme);
        // postInvalidate only queues a redraw, so the emulator must already hold the new scheme by
        // this point.
        terminalView.postInvalidate();
        adapter.notifyDataSetChanged();
        // The terminal shows the original scheme again, so Reset has nothing left to undo; an item
        // click re-enables it when another scheme is picked.
        button.setEnabled(false);
    }
}
