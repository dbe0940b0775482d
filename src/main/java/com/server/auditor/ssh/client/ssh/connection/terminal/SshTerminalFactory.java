/*
 * Builds an interactive terminal session. Create takes a transport from the provider, sets its
 * terminal type and wraps it in a TerminalSession with the stored size. It then applies charset,
 * scrollback and colour scheme, and registers the session with the listener together with the
 * keep-alive flag. The setters feed create, so they must be called before it.
 */
package com.server.auditor.ssh.client.ssh.connection.terminal;

import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.TerminalType;
import com.server.auditor.ssh.client.session.service.SessionEventListener;
import com.server.auditor.ssh.client.ssh.connection.base.AbstractConnectionFactory;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

public final class SshTerminalFactory extends AbstractConnectionFactory {
    private TerminalType transportSettings;
    private boolean keepAlive;

    private final int columns;
    private final int rows;

    /**
     * Width and height are set only in the constructor, like columns and rows.
     */
    private int width;
    private int height;

    private String title;
    private int scrollback;

    private final ColorScheme colorScheme;

    public SshTerminalFactory(long id,
                              SessionEventListener sessionService,
                              int columns,
                              int rows,
                              int width,
                              int height,
                              ColorScheme colorScheme,
                              ConnectionFactory<TerminalTransport> provider) {
        super(id, sessionService, provider);
        this.columns = columns;
        this.rows = rows;
        this.height = height;
        this.width = width;
        this.colorScheme = colorScheme;
    }

    @Override
    protected SessionBase createConnection(long id, SessionEventListener sessionService, ConnectionFactory provider) {
        return createTerminal(id, sessionService, provider);
    }

    public void setScrollback(int history) {
        this.scrollback = history;
    }

    public void setTransportSettings(TerminalType connectionSettings) {
        this.transportSettings = connectionSettings;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    protected TerminalSession createTerminal(long id, SessionEventListener sessionService, ConnectionFactory<TerminalTransport> provider) {
        TerminalTransport transport = provider.create();
        // transportSettings is null unless setTransportSettings was called, and is passed on
        // either way.
        transport.setTerminalType(transportSettings);
        TerminalSession result = new TerminalSession(columns, rows, width, height, transport);

        // The title is used as the charset name, and only when set; otherwise the session keeps
        // its own.
        if (title != null) {
            result.setCharsetName(title);
        }

        // Zero, the default, or a negative value leaves the emulator's scrollback unchanged; 500
        // sets it to 500.
        if (scrollback > 0) {
            result.getEmulator().setScrollbackSize(scrollback);
        }
        result.getEmulator().setColorScheme(colorScheme);
        // The session is registered only after it is fully set up.
        sessionService.addTerminalSession(id, result, keepAlive);
        return result;
    }
}
