/*
 * Wraps an ExecSessionTransport as an exec-type session. A CloseListener attached in the
 * constructor relays the transport's started, error, stopped and close events to the session's
 * notify methods. The accessors pass the transport's session info and output lines through.
 */
package com.valmenex.terminal.session2;

import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.listeners.CloseListener;
import com.valmenex.terminal.transport.ssh.ExecSessionTransport;

import java.util.List;

public class SshExecSession extends SessionBase<ExecSessionTransport> {

    private CloseListener listener = new CloseListener() {
        @Override
        public void onStarted() {
            SshExecSession.this.notifyStarted();
        }

        @Override
        public void onError(Exception e) {
            SshExecSession.this.notifyError(e);
        }

        @Override
        public void onStopped() {
            SshExecSession.this.notifyStopped();
        }

        @Override
        public void onClose() {
            SshExecSession.this.notifyClosed();
        }
    };

    public SshExecSession(ExecSessionTransport transport) {
        super(SessionType.Exec, transport);
        this.transport = transport;
        this.transport.setListener(listener);
    }

    @Override
    protected void onStarted() {

    }

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onStopped() {

    }

    /**
     * Returns the OsType that the transport reports as its session info.
     */
    public OsType getChannel() {
        return transport.getSessionInfo();
    }

    /**
     * Returns the list as the transport gives it.
     */
    public List<String> getOutputLines() {
        return transport.getOutputLines();
    }
}
