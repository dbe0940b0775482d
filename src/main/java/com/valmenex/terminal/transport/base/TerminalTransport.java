/*
 * Base for Terminal-session transports. Subclasses implement process I/O, window resizing and a
 * terminal-type hook, while this class keeps the connection config, the last accepted size and the
 * terminal type. It routes output, start, stop and error events to a DataListener instead of the
 * base TransportListener.
 */
package com.valmenex.terminal.transport.base;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.listeners.DataListener;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;

import java.util.List;

public abstract class TerminalTransport extends BaseTransport {

    private final ConnectionType config;

    /**
     * Both stay 0 until a subclass's setWindowSize returns true during updateWindowSize.
     */
    private int rows;
    private int columns;

    /**
     * VT100 until setTerminalType is called; LocalTerminal reads it in start to build the TERM
     * environment entry.
     */
    private TerminalType terminalType = TerminalType.VT100;

    private DataListener listener2;

    protected TerminalTransport(ConnectionType config) {
        super(SessionType.Terminal);
        this.config = config;
    }

    public abstract OsType getOsType();

    protected abstract void onTerminalTypeChanged(TerminalType type);

    /**
     * This method does not start the transport, unlike connect(StatsListener), which calls
     * start().
     */
    public final void setDataListener(DataListener listener) {
        this.listener2 = listener;
    }

    @Override
    protected void notifyError(Exception e) {
        // The base version is not called, so errors go only to the ErrorReporter listener and the
        // DataListener.
        ErrorReporter.getInstance().getListener().logException(e);
        if (listener2 != null) {
            listener2.onError(e);
        }
    }

    public abstract void write(byte[] data);

    protected abstract boolean setWindowSize(int columns, int rows, int widthPixels, int heightPixels);

    public abstract List<String> getExtraArgs();

    public final void updateWindowSize(int columns, int rows, int widthPixels, int heightPixels) {
        // The size is kept only when the subclass accepts it. For example, StubTerminal returns
        // false, so getRows and getColumns stay 0.
        if (setWindowSize(columns, rows, widthPixels, heightPixels)) {
            this.rows = rows;
            this.columns = columns;
        }
    }

    public final void setTerminalType(TerminalType terminalType) {
        // The hook runs before the field changes, so it can still read the old type through
        // getTerminalType.
        onTerminalTypeChanged(terminalType);
        this.terminalType = terminalType;
    }

    protected void dispatchOutput(byte[] data, int length) {
        if (listener2 != null) {
            listener2.onData(data, length);
        }
    }

    @Override
    protected void notifyStarted() {
        if (listener2 != null) listener2.onStarted();
    }

    @Override
    public void notifyStopped() {
        if (listener2 != null) listener2.onStopped();
    }

    public final ConnectionType getConfig() {
        return config;
    }

    public final int getRows() {
        return rows;
    }

    public final int getColumns() {
        return columns;
    }

    public final TerminalType getTerminalType() {
        return terminalType;
    }

    public void notifyReady() {
        if (listener2 != null) {
            listener2.onClose();
        }
    }
}
