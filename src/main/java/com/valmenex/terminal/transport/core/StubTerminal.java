/*
 * A terminal transport that does nothing: writes are dropped, start and stop are empty, it never
 * reports running, and its OS type is Android.
 */
package com.valmenex.terminal.transport.core;

import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.base.TerminalTransport;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.model.TerminalType;

import java.util.ArrayList;
import java.util.List;

public class StubTerminal extends TerminalTransport {
    public StubTerminal(ConnectionType config) {
        super(config);
    }

    @Override
    public OsType getOsType() {
        return OsType.Android;
    }

    @Override
    protected void onTerminalTypeChanged(TerminalType type) {

    }

    @Override
    public void write(byte[] data) {

    }

    @Override
    protected boolean setWindowSize(int columns, int rows, int widthPixels, int heightPixels) {
        // Returning false keeps TerminalTransport's rows and columns at 0 after any
        // updateWindowSize call.
        return false;
    }

    @Override
    public List<String> getExtraArgs() {
        return new ArrayList<String>();
    }

    @Override
    public void start() throws Exception {

    }

    @Override
    public void stop() throws Exception {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public TerminalLog getLog() {
        // Each call returns a new, empty log, so lines added to one returned object are not seen
        // through the next.
        return new TerminalLog();
    }
}
