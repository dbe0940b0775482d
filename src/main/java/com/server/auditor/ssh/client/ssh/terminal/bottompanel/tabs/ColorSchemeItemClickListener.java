/*
 * Handles a tap on a color scheme cell in the dialog grid and applies the picked scheme at once
 * instead of waiting for OK. The position is mapped to a name through ColorSchemes.schemeNames,
 * stored on the connection, resolved back into a ColorScheme and set on the session's emulator
 * before the terminal view is redrawn. It also keeps the Reset button in step with whether the
 * pick differs from the scheme the dialog opened with.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter;

final class ColorSchemeItemClickListener implements AdapterView.OnItemClickListener {

    private final ColorSchemeAdapter adapter;
    private final Connection connection;
    private final TerminalSession session;
    private final TerminalView terminalView;
    private final Button button;
    private final String originalScheme;

    private ColorSchemeItemClickListener(ColorSchemeAdapter adapter, Connection connection,
                                         TerminalSession session, TerminalView terminalView,
                                         Button button, String originalScheme) {
        this.adapter = adapter;
        this.connection = connection;
        this.session = session;
        this.terminalView = terminalView;
        this.button = button;
        this.originalScheme = originalScheme;
    }

    public static AdapterView.OnItemClickListener create(ColorSchemeAdapter adapter,
                                                  Connection connection, TerminalSession session,
                                                  TerminalView terminalView, Button button,
                                                  String originalScheme) {
        return new ColorSchemeItemClickListener(adapter, connection, session, terminalView, button, originalScheme);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        // The grid's positions must follow the order of schemeNames, otherwise the highlighted
        // cell and the applied scheme would differ.
        connection.setColorScheme(ColorSchemes.schemeNames.get(position));
        // Resolving from connection.getColorScheme() gives the emulator exactly what the
        // connection now stores.
        ColorScheme scheme = ColorSchemes.getScheme(connection.getColorScheme());
        session.getEmulator().setColorScheme(scheme);
        terminalView.postInvalidate();
        adapter.notifyDataSetChanged();
        // Reset is enabled only when the picked name differs from originalScheme: picking a new
        // scheme enables it, and tapping the original one again disables it.
        button.setEnabled(!ColorSchemes.schemeNames.get(position).equals(originalScheme));
    }
}
